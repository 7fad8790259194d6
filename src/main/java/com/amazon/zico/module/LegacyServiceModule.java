/*
 * Declares a service-level module without provider methods. It extends the LegacyApplicationModule
 * graph, pulls in ServiceModule and allows field injection into three service classes.
 */
package com.amazon.zico.module;

import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.service.LocalFileObserverService;
import com.amazon.zico.service.UploadService;

import dagger.Module;

@Module(injects = { DocumentsUpdaterService.class, LocalFileObserverService.class, UploadService.class },
complete = false, addsTo = LegacyApplicationModule.class, includes = ServiceModule.class)
public class LegacyServiceModule {

}
