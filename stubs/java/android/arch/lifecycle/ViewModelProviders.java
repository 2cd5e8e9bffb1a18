// Stand-in for the architecture components' ViewModelProviders (not served by any registry reached
// here): hands out the activity's ViewModels, one instance per class for the activity and for its
// recreations.
package android.arch.lifecycle;

import android.support.v7.app.AppCompatActivity;

import java.util.Map;

public class ViewModelProviders {

    public static ViewModelProvider of(AppCompatActivity activity) {
        return new ViewModelProvider(activity.getViewModelStore());
    }

    public static class ViewModelProvider {
        private final Map<String, Object> store;

        ViewModelProvider(Map<String, Object> store) {
            this.store = store;
        }

        public <T extends ViewModel> T get(Class<T> modelClass) {
            Object model = store.get(modelClass.getName());
            if (model == null) {
                try {
                    // Only no-argument constructors, unlike the library's AndroidViewModel
                    // support.
                    model = modelClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
                store.put(modelClass.getName(), model);
            }
            return modelClass.cast(model);
        }
    }
}
