/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.melvarix.apps.fuoricasello.models.base;

public class BaseModel {
}
