package us.renbenix.april.module.edit;

import us.renbenix.april.module.common.core.EnvironmentData;
import us.renbenix.april.module.common.core.LocationProvider;

/**
 * An edit's session: it keeps the weather and place known when the edit began.
 */
public class EditSession2 {
    private final EnvironmentData environment = new EnvironmentData(LocationProvider.getInstance().getWeather(),
            LocationProvider.getInstance().getLocation());

    public EnvironmentData getEnvironment() {
        return environment;
    }
}
