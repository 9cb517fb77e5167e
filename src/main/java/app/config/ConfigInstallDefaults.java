package app.config;

import com.pelvatro.dataModels.Config;

/**
 * Holds static defaults for Config callbacks.
 */
public final class ConfigInstallDefaults{

  // Default no-op implementation of Config.OnInstallFinished#onInsert.
  public static void onInsert(Config.OnInstallFinished onInstallFinished, int position) {
  }
}
