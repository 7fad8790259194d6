/*
 * Tablet version of the topic view: it runs the base setup for the given screen, then shows that
 * screen's large icon.
 */
package com.amazon.zico.view;

import android.widget.ImageView;

import com.amazon.zico.R;
import com.amazon.zico.model.FtueScreen;
import com.amazon.zico.util.LogUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

public class TabletFtueTopicView extends BaseFtueTopicView {

    private static final Logger LOG = LogUtil.getLogger(TabletFtueTopicView.class);


    @Inject
    public TabletFtueTopicView() {

    }

    @Override
    public void init(FtueScreen ftueScreen) {
        super.init(ftueScreen);

        // The layout must contain this image view, since it is used without a null check.
        ImageView imageView = (ImageView)activity.findViewById(R.id.ftue_icon_image);
        imageView.setImageResource(ftueScreen.largeIcon);
    }
}
