/*
 * Dagger module, marked library and incomplete, that a service's graph starts from; the
 * constructor takes the service and keeps nothing of it.
 */
package com.amazon.zico.module;

import com.amazon.zico.service.AbstractService;

// Base module of a service graph (see AbstractService) for an AbstractService deriving class.
// It binds nothing yet: nothing in a service graph asks for the service itself.

@dagger.Module(
        library = true,
        complete = false
)
public class ServiceModule {

    public ServiceModule(AbstractService service) {
    }
}
