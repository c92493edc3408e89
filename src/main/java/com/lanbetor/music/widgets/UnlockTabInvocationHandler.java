/*
 * Invocation handler behind the reflective trigger listener: it forwards onTrigger and
 * onGrabbedStateChange by method name to an UnlockTabListener and returns null for every call.
 */
package com.lanbetor.music.widgets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class UnlockTabInvocationHandler implements InvocationHandler {
  final UnlockTabProxy proxy;
  final UnlockTabListener listener;

  UnlockTabInvocationHandler(UnlockTabProxy proxy, UnlockTabListener listener) {
    this.proxy = proxy;
    this.listener = listener;
  }

  @Override
  public final Object invoke(Object proxyInstance, Method method, Object[] args) {
    String methodName = method.getName();
    if (methodName.equals("onTrigger")) {
        // The handle comes from the second argument, so the reflected method takes something else
        // first.
        listener.onTrigger((Integer)args[1]);
    } else if (methodName.equals("onGrabbedStateChange")) {
        listener.onGrabbedStateChange((Integer)args[1]);
    }
    return null;
  }

}
