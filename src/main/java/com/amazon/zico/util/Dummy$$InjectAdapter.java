/*
 * Dagger binding that builds a new Dummy on every get call; the false constructor flag marks it as
 * not a singleton.
 */
package com.amazon.zico.util;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class Dummy$$InjectAdapter extends Binding<Dummy> implements Provider<Dummy> {
  public Dummy$$InjectAdapter() {
    super("com.amazon.zico.util.Dummy", "members/com.amazon.zico.util.Dummy", false, Dummy.class);
  }
  @Override
  public Dummy get() {
    Dummy result = new Dummy();
    return result;
  }
}
