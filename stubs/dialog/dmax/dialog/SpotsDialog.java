package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the SpotsDialog progress dialog library, which no registry here serves: a plain
 * AlertDialog that shows the title it is given while a request runs.
 */
public class SpotsDialog extends AlertDialog {

    SpotsDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Plain AlertDialog; the library animates spots.
         */
        public AlertDialog build() {
            return new SpotsDialog(context);
        }
    }
}
