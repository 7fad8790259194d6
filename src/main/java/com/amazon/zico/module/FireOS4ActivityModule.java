/*
 * Binds four interface types to implementations by returning the injected implementation
 * unchanged, so the graph builds each implementation and this module only picks which one backs
 * the interface. It extends the FireOS4ApplicationModule graph and includes LegacyActivityModule.
 */
package com.amazon.zico.module;

import com.amazon.zico.adapter.DocumentsViewItemAdapter;
import com.amazon.zico.model.LegacyDocumentsViewItemAdapter;
import com.amazon.zico.view.BaseSidePanelView;
import com.amazon.zico.view.FtueTopicView;
import com.amazon.zico.view.LibraryHeaderView;
import com.amazon.zico.view.SidePanelView;
import com.amazon.zico.view.TabletFtueTopicView;
import com.amazon.zico.view.TabletLibraryHeaderView;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
        addsTo = FireOS4ApplicationModule.class,
        includes = LegacyActivityModule.class
)
public class FireOS4ActivityModule {

    @Provides @Singleton
    SidePanelView provideSidePanelView(BaseSidePanelView impl) {
        return impl;
    }

    @Provides @Singleton
    LibraryHeaderView provideLibraryHeaderView(TabletLibraryHeaderView impl) {
        return impl;
    }

    @Provides // Do NOT make this singleton!
    FtueTopicView provideFtueTopicView(TabletFtueTopicView impl) {
        return impl;
    }

    @Provides // Do NOT make this singleton!
    DocumentsViewItemAdapter provideDocumentsViewItemAdapter(LegacyDocumentsViewItemAdapter impl) {
        return impl;
    }
}
