/*
 * Subclasses MAPInformationProvider without adding or overriding any members.
 */
package com.amazon.zico.provider;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class ZicoMAPProvider extends MAPInformationProvider {
}
