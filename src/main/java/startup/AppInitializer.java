/*
 * Bridges androidx.startup to two plain methods. The library's create and dependencies calls go
 * straight to initialize and getDependencies, which each implementer supplies.
 */
package startup;

import android.content.Context;
import androidx.startup.Initializer;
import java.util.List;

/** An androidx.startup initializer under the names the shared features implement. */
public interface AppInitializer extends Initializer<Object> {
    List getDependencies();

    Object initialize(Context context);

    @Override
    default Object create(Context context) {
        return initialize(context);
    }

    /**
     * getDependencies returns a raw List, so it passes as the typed list unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    default List<Class<? extends Initializer<?>>> dependencies() {
        return getDependencies();
    }
}
