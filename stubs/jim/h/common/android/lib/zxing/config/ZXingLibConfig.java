/*
 * Stand-in for the scanner library's configuration (jim.h.common.android.lib.zxing, not served by
 * any registry). The app passes none of its settings, so it holds none.
 */
package jim.h.common.android.lib.zxing.config;

public class ZXingLibConfig {
}
