/*
 * Concrete application that supplies, for each scope, a legacy module followed by a FireOS4
 * module, and uses CmsAdapter as the CMS adapter. The application modules feed the graph
 * AbstractApplication builds in attachBaseContext. The activity and service lists are built fresh
 * on every call, and the activity list wraps the given activity.
 */
package com.amazon.zico.app;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.cms.CmsAdapter;
import com.amazon.zico.module.FireOS4ActivityModule;
import com.amazon.zico.module.FireOS4ApplicationModule;
import com.amazon.zico.module.FireOS4ServiceModule;
import com.amazon.zico.module.LegacyActivityModule;
import com.amazon.zico.module.LegacyApplicationModule;
import com.amazon.zico.module.LegacyServiceModule;
import com.google.common.collect.ImmutableList;

public class ZicoApplication extends LegacyZicoApplication {
    @Override
    protected ImmutableList<Object> getApplicationModules() {
        return ImmutableList.builder()
                .add(new LegacyApplicationModule())
                .add(new FireOS4ApplicationModule()).build();
    }

    @Override
    public ImmutableList<Object> getActivityModules(AbstractActivity activity) {
        return ImmutableList.builder()
                .add(new LegacyActivityModule(activity))
                .add(new FireOS4ActivityModule()).build();
    }

    @Override
    public ImmutableList<Object> getServiceModules() {
        return ImmutableList.builder()
                .add(new LegacyServiceModule())
                .add(new FireOS4ServiceModule()).build();
    }

    @Override
    public LegacyCmsAdapter createCmsAdapter() {
        // Builds a new CmsAdapter on each call, bound to this application instance.
        return new CmsAdapter(this);
    }
}
