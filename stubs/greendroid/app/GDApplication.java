// Stand-in for GreenDroid's GDApplication: the application base class of GreenDroid apps.
package greendroid.app;

import android.app.Application;

public class GDApplication extends Application {
}
