// Stand-in for the TWS UI's activity: a plain Activity whose action bar is the system one.
package android.app;

public class TwsActivity extends Activity {
    private TwsActionBar twsActionBar;

    public TwsActionBar getTwsActionBar() {
        if (twsActionBar == null) {
            twsActionBar = new TwsActionBar(this);
        }
        return twsActionBar;
    }

    public static class TwsActionBar {
        private final Activity activity;

        TwsActionBar(Activity activity) {
            this.activity = activity;
        }

        public void setTitle(int resId) {
            activity.setTitle(resId);
        }

        public void setTitle(CharSequence title) {
            activity.setTitle(title);
        }

        public void hide() {
            if (activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }
        }

        public void show() {
            if (activity.getActionBar() != null) {
                activity.getActionBar().show();
            }
        }
    }
}
