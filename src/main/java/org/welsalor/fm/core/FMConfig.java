/*
 * Config subclass that adds nothing to FMBaseConfig.
 */
package org.welsalor.fm.core;

import org.welsalor.fmbase.FMBaseConfig;

public class FMConfig extends FMBaseConfig {
}
