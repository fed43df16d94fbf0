/*
 * A round button view drawn in software with a drop shadow and an optional centered bitmap icon.
 * The Builder sizes it to 72 dp, stores gravity, margins, color and drawable, and on build applies
 * the color and icon and adds the view to the activity's content view. While a finger is down the
 * button dims to 60% opacity and returns to full opacity on release or cancel.
 */
package com.braroria.trackaliexpressinRussia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

public class FloatingActionButton extends View {

    static final OvershootInterpolator overshoot = new OvershootInterpolator();
    static final AccelerateInterpolator accelerate = new AccelerateInterpolator();

    /**
     * Null means no icon is drawn.
     */
    Bitmap icon;
    Paint fillPaint;
    Paint iconPaint;
    Context context;
    boolean clicked = false;

    public FloatingActionButton(Context context) {
        super(context);
        this.context = context;
        initPaint(Color.WHITE);
    }


    //sets up the paints for the given fill color and redraws the button
    public void initPaint(int color) {
        setWillNotDraw(false);
        // Shadow layers on shapes are not rendered by hardware acceleration on older Android
        // versions, so this view draws in a software layer to keep its shadow.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShadowLayer(10.0f, 0.0f, 3.5f, Color.argb(100, 0, 0, 0));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        // Being clickable makes super.onTouchEvent take the whole gesture, so click listeners
        // fire.
        setClickable(true);
        // The radius is width/2.6, not width/2, which leaves room for the shadow: a 144 px wide
        // view gets a radius of about 55.4 px and a gap of about 16.6 px to each edge.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.6), fillPaint);
        // Integer offsets center the bitmap, and an icon larger than the view gets negative
        // offsets and is clipped.
        if (icon != null)
            canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2, iconPaint);
    }



    //Used to create a(n) FloatingActionButton as specified by the user
    public static class Builder {

        private final Activity activity;
        Drawable drawable;
        int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int color = Color.WHITE;
        int size = 0;
        private FrameLayout.LayoutParams params;
        float density = 0;
        public Builder(Activity activity) {
            density = activity.getResources().getDisplayMetrics().density;
            // The params object is made once here, and setMargins changes that same object later.
            size = dpToPx(72,density);
            params = new FrameLayout.LayoutParams(size, size);
            params.gravity = gravity;
            this.activity = activity;
        }

        /**
         * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.33 gives
         * (int)(13.3 + 0.5) = 13.
         */
        private int dpToPx(int dp,float density) {
            return (int) (dp * density + 0.5f);
        }

        public Builder setGravity(int gravity){
            this.gravity = gravity;
            return this;
        }

        //if margins required
        //it should be defined in dp and it will be converted to pixel by this method automatically
        public Builder setMargins(int left, int top, int right, int bottom){
            params.setMargins(dpToPx(left, density),dpToPx(top, density),dpToPx(right, density),dpToPx(bottom, density));
            return this;
        }

        public Builder setColor(int color){
            this.color = color;
            return this;
        }


        public Builder setDrawable(Drawable drawable){
            this.drawable = drawable;
            return this;
        }


        //creates the button and adds it to the activity's content view
        public FloatingActionButton build(){
            FloatingActionButton fab = new FloatingActionButton(activity);
            fab.setFloatingActionButtonColor(color);
            fab.setFloatingActionButtonDrawable(drawable);
            // setGravity only stores the value, so it is copied into the params here, just before
            // the view joins the content view.
            params.gravity = gravity;
            ((ViewGroup) activity
                    .findViewById(android.R.id.content)).addView(fab,params);
            return fab;
        }
    }

    public void setFloatingActionButtonColor(int color) {
        initPaint(color);
    }

    public void setFloatingActionButtonDrawable(Drawable drawable) {
        // The drawable must be a BitmapDrawable, or this cast throws; without one the button has no icon.
        icon = drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
        invalidate();
    }

    public boolean onTouchEvent(MotionEvent e) {
        // The alpha change only gives press feedback, and super still handles the event so clicks
        // are delivered.
        if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
            setAlpha(1f);
        else if(e.getAction() == MotionEvent.ACTION_DOWN)
            setAlpha(0.6f);
        return super.onTouchEvent(e);
    }
}
