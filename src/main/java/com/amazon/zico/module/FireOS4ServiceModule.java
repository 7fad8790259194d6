/*
 * Empty service-level module that extends the FireOS4ApplicationModule graph with
 * LegacyServiceModule's bindings.
 */
package com.amazon.zico.module;

import dagger.Module;

@Module(addsTo=FireOS4ApplicationModule.class, complete=true, library=false, includes=LegacyServiceModule.class)
public class FireOS4ServiceModule {

}
