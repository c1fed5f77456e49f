/*
 * Static holder that carries one structure from the navigation helpers to the detail screen.
 */
package com.melvarix.apps.fuoricasello.classes.navigation;

import com.melvarix.apps.fuoricasello.models.Struttura;

public class PassingData {
    public static class SchedaStrutturaActivityData {
        public Struttura struttura;
    }
    public final static SchedaStrutturaActivityData schedaStrutturaActivityData = new SchedaStrutturaActivityData();
}
