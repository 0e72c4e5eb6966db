package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Shared interpolators and interpolation helpers.
 **/
public abstract class Interpolators {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator overshootInterpolator = new OvershootInterpolator();
    public static final TimeInterpolator anticipateInterpolator = new AnticipateInterpolator();
    public static final TimeInterpolator accelerateInterpolator = new AccelerateInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Linearly interpolate between a start and end value.
     * @param start Starting point.
     * @param end Ending point.
     * @param alpha A value between 0 and 1.
     */
    public static float lerp(float start, float end, float alpha){
        // Alpha is not clamped, so values outside 0 to 1 extrapolate. For example, lerp(10, 20,
        // 0.25) is 12.5 and lerp(10, 20, 1.5) is 25.
        return start + alpha*(end-start);
    }

    public static float interpolateClamped(float output1, float output2,float input1, float input2, float input){
        float alpha;
        // Inputs at or before input1 return early, so equal input1 and input2 never reach the
        // division below.
        if(input <= input1){
            return output1;
        }
        if(input >= input2){
            return output2;
        }
        // Maps the input range onto the output range. With input 5 between 0 and 10, alpha is 0.5
        // and the result is the midpoint of output1 and output2.
        alpha = (input-input1) / (input2-input1);
        return Interpolators.lerp(output1,output2,alpha);
    }

    /**
     * Interpolate between two integer values with rounding.
     */
    public static int lerpInt(int a,int b, float alpha){
        // Only the difference is rounded, with halves going up. For example, lerpInt(0, 3, 0.5)
        // rounds 1.5 to 2.
        return a+Math.round(alpha*(b-a));
    }
}
