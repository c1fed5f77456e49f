/*
 * Draws a circular radar: a translucent outer disc, a smaller inner disc, a grey cone pointing
 * along the current heading, a centre dot, and each given location placed by its distance and
 * bearing from a centre location. Callers feed it through impostaAperturaAngolare,
 * impostaAngoloDalNord and impostaPunti, and only the last two trigger a redraw. onDraw rebuilds
 * the rectangles on every pass and must set rectEsterno before disegnaPunti uses it for scale. A
 * point is painted white when its bearing lies inside the cone around the heading, black
 * otherwise.
 */
package com.melvarix.apps.fuoricasello.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.melvarix.apps.fuoricasello.classes.helpers.GeoHelper;

import java.util.ArrayList;

public class RadarView extends View {

    /**
     * Rebuilt in each onDraw; rectEsterno also gives disegnaPunti its scale, so it is null until
     * the first draw.
     */
    Rect rectEsterno;
    Rect rectInterno;
    Rect rectPuntoCentrale;

    /**
     * Full cone width in degrees, centred on the heading.
     */
    int aperturaAngolare;
    /**
     * Heading in degrees clockwise from north.
     */
    int angoloDalNord;

    ArrayList<Location> punti;
    Location puntoCentrale;
    double raggioInKm;

    /**
     * The fraction is truncated to whole degrees. No redraw is requested here, so the new width
     * appears on the next draw.
     */
    public void impostaAperturaAngolare(double aperturaAngolare) {
        this.aperturaAngolare = (int) aperturaAngolare;
    }

    public void impostaAngoloDalNord(int angoloDalNord) {
        this.angoloDalNord = angoloDalNord;
        invalidate();
    }

    /**
     * The radius sets which distance maps to the outer circle's edge; a radius of zero or less
     * disables point drawing.
     */
    public void impostaPunti(ArrayList<Location> punti, Location puntoCentrale, double raggioInKm) {
        this.raggioInKm = raggioInKm;
        this.puntoCentrale = puntoCentrale;
        this.punti = punti;
        invalidate();
    }

    public RadarView(Context context) {
        super(context);
        init(null, 0);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

    }

    /**
     * Angles use the canvas convention: degrees clockwise from the 3 o'clock direction. gradiI is
     * the start angle and gradiF the sweep.
     */
    private void disegnaArco(Canvas canvas, Rect rect, int gradiI, int gradiF) {

        int raggio = rect.width() / 2;
        int gradiFinali = gradiI + gradiF;
        int cX = rect.centerX();
        int cY = rect.centerY();

        double _gi = gradiI;
        double _gf = gradiFinali;
        _gi = _gi * Math.PI / 180;
        _gf = _gf * Math.PI / 180;

        // Ends of the two radii bounding the cone, on the circle of the given rectangle.
        int p1x = (int) (cX + raggio * Math.cos(_gi)), p1y = (int) (cY+raggio*Math.sin(_gi));
        int p3x = (int) (cX + raggio * Math.cos(_gf)), p3y = (int) (cY + raggio * Math.sin(_gf));

        RectF rectInternoArco = new RectF(rect);

        Paint pGrigioCono = new Paint() {{
            setColor(Color.parseColor("#CCCCCC"));
            setAlpha(127);
        }};


        Path triangolo = new Path();
        triangolo.moveTo(cX, cY);
        triangolo.lineTo(p1x, p1y);
        triangolo.lineTo(p3x, p3y);
        triangolo.lineTo(cX, cY);

        // With forceMoveTo set to true the arc starts a new contour, so the straight-edged
        // triangle and the arc together fill the circular sector when drawn.
        triangolo.arcTo(rectInternoArco, gradiI, gradiF, true);
        canvas.drawPath(triangolo, pGrigioCono);

    }

    private void disegnaPunti(Canvas canvas) {
        // Nothing is plotted until impostaPunti has supplied a list, a centre and a positive
        // radius.
        if (punti != null && puntoCentrale != null && raggioInKm > 0) {
            for (Location punto : punti) {
                // distanceTo returns metres; dividing by 1000 gives kilometres.
                double distanza = puntoCentrale.distanceTo(punto) / 1000f;

                double angoloRadianti = GeoHelper.angoloRadiantiOrarioDalNordTraDuePunti(new LatLng(puntoCentrale.getLatitude(), puntoCentrale.getLongitude()), new LatLng(punto.getLatitude(), punto.getLongitude()));

                // Fraction of the radar radius. For example, 1 km at a 2 km radius gives 0.5, so o
                // is a quarter of the width. Points beyond the radius land outside the circle.
                distanza /= raggioInKm;
                double o = rectEsterno.width() * distanza /2;

                // The bearing runs clockwise from north, so sine gives the east (x) part and
                // cosine the north part.
                double ox = o * Math.sin(angoloRadianti);
                double oy = o*Math.cos(angoloRadianti);


                double x = rectEsterno.left + rectEsterno.width()/2 + ox;
                // Screen y grows downward, so the north part is subtracted to place north at the
                // top.
                double y = rectEsterno.top + rectEsterno.height()/2 - oy;

                // Bearing minus heading, brought into -180..180, e.g. bearing 5 at heading 340
                // gives 25, inside a 60-degree opening.
                double scarto = ((GeoHelper.angoloInGradiDaRadianti(angoloRadianti) - angoloDalNord) % 360 + 540) % 360 - 180;


                // punto evidenziato se cade nel cono di apertura attorno alla direzione corrente
                boolean estaNelCono = Math.abs(scarto) <= aperturaAngolare / 2;

                // A 4×4 box centred on the point; only its centre is used, as the middle of a 4 px
                // radius dot.
                Rect cerchio = new Rect((int) (x-2), (int) (y - 2), (int)(x-2+2*2), (int)(y-2+2*2));

                Paint p = new Paint();
                if (estaNelCono) {

                    p.setColor(Color.parseColor("#FFFFFF"));
                } else {
                    p.setColor(Color.parseColor("#000000"));
                }
                canvas.drawCircle(cerchio.centerX(), cerchio.centerY(), 4, p);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);



        // The outer circle's radius is half this width, so a non-square view clips or shrinks it.
        rectEsterno = new Rect(1,1,getWidth()-2, getHeight()-2);


        Paint pBiancoEsterno = new Paint() {{
            setColor(Color.parseColor("#66FFFFFF"));
        }};

        canvas.drawCircle(rectEsterno.centerX(), rectEsterno.centerY(), rectEsterno.width()/2, pBiancoEsterno);

        Paint pGrigioEsterno = new Paint() {{

            setStyle(Paint.Style.STROKE);
            setStrokeWidth(1);
            setColor(Color.parseColor("#C3C3C3"));
        }};

        canvas.drawCircle(rectEsterno.centerX(), rectEsterno.centerY(), rectEsterno.width()/2, pGrigioEsterno);

        // Inner disc spans the middle half of the view, so its radius is half the outer one.
        rectInterno = new Rect(getWidth()/4, getHeight()/4, getWidth() * 3 / 4, getHeight() * 3 / 4);

        Paint p = new Paint() {{
            setColor(Color.parseColor("#33FCCB01"));
        }};

        canvas.drawCircle(rectInterno.centerX(), rectInterno.centerY(), rectInterno.width()/2, p);

        Paint p2 = new Paint() {{

            setStyle(Paint.Style.STROKE);
            setStrokeWidth(1);
            setColor(Color.parseColor("#C3C3C3"));
        }};

        canvas.drawCircle(rectInterno.centerX(), rectInterno.centerY(), rectInterno.width()/2, p2);


        // Shifts the north-based heading to the canvas 0-at-east convention. For heading 0 with a
        // 60-degree opening, the cone runs from -120 to -60, centred straight up.
        int angoloDisegnoArco = angoloDalNord - 90;
        
        disegnaArco(canvas, rectEsterno, angoloDisegnoArco-aperturaAngolare/2, aperturaAngolare);

        Paint p3 = new Paint() {{
            setColor(Color.parseColor("#4E4E4E"));

        }};


        canvas.drawCircle(rectEsterno.centerX(), rectEsterno.centerY(), 5, p3);



        // Drawn last so the dots sit above the cone and discs. rectEsterno has been set just
        // above.
        disegnaPunti(canvas);
    }
}
