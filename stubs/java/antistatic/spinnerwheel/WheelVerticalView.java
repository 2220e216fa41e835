package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the android-spinnerwheel library's vertical wheel: the app only declares fields of it.
 */
public class WheelVerticalView extends View {

    public WheelVerticalView(Context context) {
        super(context);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
