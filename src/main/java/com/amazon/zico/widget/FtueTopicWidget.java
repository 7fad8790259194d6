/*
 * Views tied to an FTUE topic that accept device email and display mode.
 */
package com.amazon.zico.widget;

import com.amazon.zico.model.FtueTopic;

public interface FtueTopicWidget {
    FtueTopic getTopic();
    void setDeviceEmail(String deviceEmail);
    void setFullMode(boolean fullMode);
}
