/*
 * Wraps one of four motion-gesture views (shake, twist, slope or swing) together with a matching
 * motion detector, chosen by an integer type. It turns the detector's callbacks into named events
 * for a MotionEventListener, keyed by this component's viewId. The constructor builds the view and
 * detector pair. start, setHidden, setSensorMode and setSensitivity then drive the detector,
 * updateFrame places the view from a JSON layout given in dips, and release detaches the view and
 * releases the detector. The id-only constructor leaves both null, so that instance shows nothing
 * and sends no events.
 */
package com.braralix.sdk.mraid;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.egrows.sdk.sdk.common.utils.Dips;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.braralix.sdk.SdkContext;
import com.braralix.sdk.base.common.MotionDetectors;
import com.braralix.sdk.base.utils.ViewUtils;
import com.braralix.sdk.base.views.MotionBaseView;
import com.braralix.sdk.base.views.ShakeView;
import com.braralix.sdk.base.views.SlopeView;
import com.braralix.sdk.base.views.SwingView;
import com.braralix.sdk.base.views.TwistView;
import com.braralix.sdk.mraid2.MotionEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MotionView extends MraidComponent {

    /**
     * Null after the id-only constructor, an unsupported type or release; getView then returns
     * null.
     */
    private MotionBaseView view;
    /**
     * Set in the same switch case as view, so the constructor leaves both set or both null.
     */
    private MotionDetectors.Detector detector;
    private int type;
    /**
     * Read each time a callback fires rather than captured, so it can be set after construction;
     * events raised while it is null are dropped.
     */
    private MotionEventListener listener;

    public MotionView(Context context, final String viewId, int type) {
        super(viewId);

        this.type = type;

        // Type codes are 0 shake, 1 twist, 2 slope and 3 swing. Each case pairs a view with a
        // detector whose callbacks report under that gesture name.
        switch (type) {
            case 0:
                view = new ShakeView(context);
                // The detector is built on the SDK-wide context, while the view uses the context
                // passed in.
                detector = new MotionDetectors.ShakeDetector(SdkContext.getContext(), new MotionDetectors.Callback() {
                    @Override
                    public void onBegin() {
                        HashMap<String, Object> p = new HashMap<>();
                        if (listener != null) {
                            // A "began" event always carries an empty parameter map.
                            listener.onMotionEvent(viewId, "shake", "began", p);
                        }
                    }

                    @Override
                    public void onEnd(Map<String, Number> data) {
                        // A null data map suppresses the end event entirely. Values are passed
                        // through String.valueOf, so a missing key is sent as the text "null"
                        // rather than left out.
                        if (data != null) {
                            HashMap<String, Object> p = new HashMap<>();
                            Number x = data.get("x_max_acc");
                            Number y = data.get("y_max_acc");
                            Number z = data.get("z_max_acc");
                            p.put("x", String.valueOf(x));
                            p.put("y", String.valueOf(y));
                            p.put("z", String.valueOf(z));
                            if (listener != null) {
                                listener.onMotionEvent(viewId, "shake", "end", p);
                            }
                        }
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
                // Shake, slope and swing set a trigger count of 1; the twist case leaves the
                // detector's own setting.
                detector.setTriggerCount(1);

                break;
            case 1:
                view = new TwistView(context);
                // Twist, slope and swing all use the turn detector and differ only in the
                // MotionType passed last: WRING, SLOPE or SWING.
                detector = new MotionDetectors.TurnDetector(SdkContext.getContext(), new MotionDetectors.Callback() {
                    @Override
                    public void onBegin() {
                        HashMap<String, Object> p = new HashMap<>();
                        if (listener != null) {
                            listener.onMotionEvent(viewId, "twist", "began", p);
                        }
                    }

                    @Override
                    public void onEnd(Map<String, Number> data) {
                        if (data != null) {
                            HashMap<String, Object> p = new HashMap<>();
                            Number x = data.get("turn_x");
                            Number y = data.get("turn_y");
                            Number z = data.get("turn_z");
                            Number time = data.get("turn_time");
                            p.put("x", String.valueOf(x));
                            p.put("y", String.valueOf(y));
                            p.put("z", String.valueOf(z));
                            // Unlike the coordinates, time is put in as the raw Number, so
                            // listeners get a numeric value or null.
                            p.put("time", time);
                            if (listener != null) {
                                listener.onMotionEvent(viewId, "twist", "end", p);
                            }
                        }
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                }, MotionDetectors.MotionType.WRING);
                break;
            case 2:
                view = new SlopeView(context);
                detector = new MotionDetectors.TurnDetector(SdkContext.getContext(), new MotionDetectors.Callback() {
                    @Override
                    public void onBegin() {
                        HashMap<String, Object> p = new HashMap<>();
                        if (listener != null) {
                            listener.onMotionEvent(viewId, "slope", "began", p);
                        }
                    }

                    @Override
                    public void onEnd(Map<String, Number> data) {
                        if (data != null) {
                            HashMap<String, Object> p = new HashMap<>();
                            Number x = data.get("turn_x");
                            Number y = data.get("turn_y");
                            Number z = data.get("turn_z");
                            Number time = data.get("turn_time");
                            p.put("x", String.valueOf(x));
                            p.put("y", String.valueOf(y));
                            p.put("z", String.valueOf(z));
                            p.put("time", time);
                            if (listener != null) {
                                listener.onMotionEvent(viewId, "slope", "end", p);
                            }
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        // The instanceof test also fails once release has set view to null; the
                        // progress event is still sent in that case.
                        if (view instanceof SlopeView) {
                            ((SlopeView) view).setProgress(progress);
                        }
                        if (listener != null) {
                            HashMap<String, Object> p = new HashMap<>();
                            // Progress is scaled to a whole percent and truncated, so 0.456
                            // becomes 45.
                            p.put("progress", (int) (progress * 100));
                            listener.onMotionEvent(viewId, "slope", "progress", p);
                        }
                    }
                }, MotionDetectors.MotionType.SLOPE);
                detector.setTriggerCount(1);
                break;
            case 3:
                view = new SwingView(context);
                detector = new MotionDetectors.TurnDetector(SdkContext.getContext(), new MotionDetectors.Callback() {
                    @Override
                    public void onBegin() {
                        HashMap<String, Object> p = new HashMap<>();
                        if (listener != null) {
                            listener.onMotionEvent(viewId, "swing", "began", p);
                        }
                    }

                    @Override
                    public void onEnd(Map<String, Number> data) {
                        if (data != null) {
                            HashMap<String, Object> p = new HashMap<>();
                            // Swing reads the peak-acceleration keys, as shake does, rather than
                            // the turn_* keys used by twist and slope.
                            Number x = data.get("x_max_acc");
                            Number y = data.get("y_max_acc");
                            Number z = data.get("z_max_acc");
                            p.put("x", String.valueOf(x));
                            p.put("y", String.valueOf(y));
                            p.put("z", String.valueOf(z));
                            if (listener != null) {
                                listener.onMotionEvent(viewId, "swing", "end", p);
                            }
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (view instanceof SwingView) {
                            ((SwingView) view).setProgress(progress);
                        }
                        if (listener != null) {
                            HashMap<String, Object> p = new HashMap<>();
                            p.put("progress", (int) (progress * 100));
                            listener.onMotionEvent(viewId, "swing", "progress", p);
                        }
                    }
                }, MotionDetectors.MotionType.SWING);
                detector.setTriggerCount(1);
                break;
            default:
                // With an unsupported type, view and detector stay null and every later call skips
                // its work.
                SGVivaLog.e("MMotionView type is not support");
        }

        // setup runs only once the view has been created in the switch.
        if (view != null) {
            view.setup();
        }
        if (detector != null) {
            // Mode 3 is the internal value that caller mode 0 maps to in setSensorMode, so new
            // detectors start as if setSensorMode(0) had been called.
            detector.setMode(3);
        }

    }

    /**
     * Builds an inert component with no view or detector; only setListener has any effect.
     */
    public MotionView(String viewId) {
        super(viewId);
    }

    public void start() {
        if (detector != null) {
            detector.start();
        }
    }

    /**
     * Maps caller mode codes to the detector's codes as 0 to 3, 1 to 2 and 2 to 1. Any other
     * value, including 3, passes through unchanged; for example, setSensorMode(2) calls
     * detector.setMode(1).
     */
    public void setSensorMode(int mode) {
        if (detector != null) {
            if (mode == 0) {
                mode = 3;
            } else if (mode == 2) {
                mode = 1;
            } else if (mode == 1) {
                mode = 2;
            }
            detector.setMode(mode);
        }
    }

    public void setListener(MotionEventListener listener) {
        this.listener = listener;
    }

    public void updateFrame(JSONObject layout) {
        if (view == null) return;

        // layout must contain a "frame" object, because frame is dereferenced below without a null
        // check.
        JSONObject frame = layout.optJSONObject("frame");

        // Coordinates are truncated to whole dips before conversion, so 10.7 becomes 10.
        int x = (int) frame.optDouble("x", 0);
        int y = (int) frame.optDouble("y", 0);
        // A missing width or height defaults to -1, which FrameLayout.LayoutParams treats as
        // MATCH_PARENT.
        int w = (int) frame.optDouble("w", -1);
        int h = (int) frame.optDouble("h", -1);

        // Non-positive sizes are passed through as layout constants
        w = w > 0 ? Dips.dipsToIntPixels(w, SdkContext.getContext()) : w;
        h = h > 0 ? Dips.dipsToIntPixels(h, SdkContext.getContext()) : h;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        // Position is applied through setX and setY, while the layout params carry only the size.
        view.setX(Dips.dipsToIntPixels(x, SdkContext.getContext()));
        view.setY(Dips.dipsToIntPixels(y, SdkContext.getContext()));
        view.setLayoutParams(lp);
        view.requestLayout();
    }

    /**
     * INVISIBLE keeps the view's layout space while the detector is paused, and showing the view
     * restarts the detector. This relies on detector being non-null whenever view is.
     */
    public void setHidden(boolean hidden) {
        if (view != null) {
            if (hidden) {
                view.setVisibility(View.INVISIBLE);
                detector.stop();
            } else {
                view.setVisibility(View.VISIBLE);
                detector.start();
            }
        }
    }

    @Override
    public View getView() {
        return view;
    }

    public void setSensitivity(int val) {
        if (detector != null) {
            detector.setSensitivity(val);
        }
    }

    @Override
    public void release() {
        // Only the view reference is cleared, so calls that check detector (start, setSensorMode,
        // setSensitivity) still reach the released detector.
        if (view != null) {
            ViewUtils.removeFromParent(view);
            view = null;
        }
        if (detector != null) {
            detector.release();
        }
    }
}
