/*
 * Dagger binding that supplies StandardTraceUtil by calling its no-argument constructor, with no
 * dependencies and no members to inject.
 */
package com.amazon.zico.util;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StandardTraceUtil$$InjectAdapter extends Binding<StandardTraceUtil>
    implements Provider<StandardTraceUtil>
 {

  public StandardTraceUtil$$InjectAdapter() {
    super("com.amazon.zico.util.StandardTraceUtil", "members/com.amazon.zico.util.StandardTraceUtil", false, StandardTraceUtil.class);
  }

  @Override
  public StandardTraceUtil get() {
    StandardTraceUtil result = new StandardTraceUtil();
    return result;
  }
}
