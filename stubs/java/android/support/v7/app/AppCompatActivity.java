// Stand-in for the support library's AppCompatActivity (not served by any registry reached here):
// a plain Activity whose support action bar is the framework one, and which keeps its ViewModels
// across a configuration change through the non-configuration instance.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AppCompatActivity extends Activity {

    private Map<String, Object> viewModels;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object retained = getLastNonConfigurationInstance();
        viewModels = retained instanceof Map ? (Map<String, Object>) retained : new HashMap<String, Object>();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Never cleared on finish, unlike the library, which clears ViewModels then.
        return viewModels;
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /** The ViewModels of this activity by class name; the same map survives recreation. */
    public Map<String, Object> getViewModelStore() {
        return viewModels;
    }
}
