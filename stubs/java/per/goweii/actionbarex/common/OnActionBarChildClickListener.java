// Stand-in for per.goweii.actionbarex.common.OnActionBarChildClickListener (ActionBarEx, not served by any
// registry): the click callback of an action bar's part.
package per.goweii.actionbarex.common;

import android.view.View;

public interface OnActionBarChildClickListener {
    void onClick(View v);
}
