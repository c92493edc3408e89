/*
 * Invocation handler behind the proxy listener: it matches each call by method name, forwards it
 * to a PanelListener and returns null for every call.
 */
package com.lanbetor.music.widgets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class ReflectivePanelListenerHandler implements InvocationHandler {

  final ReflectivePanelController controller;
  final PanelListener listener;

  ReflectivePanelListenerHandler(ReflectivePanelController controller, PanelListener listener) {
      this.controller = controller;
      this.listener = listener;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    // The offset is read from the second argument, so the reflected listener method takes
    // something else first; onPanelAnchored and unmatched names are dropped.
    if (method.getName().equals("onPanelSlide")) {
        listener.onPanelSlide(((Float)args[1]).floatValue());
    } else if (method.getName().equals("onPanelCollapsed")) {
        listener.onPanelCollapsed();
    } else if (method.getName().equals("onPanelExpanded")) {
        listener.onPanelExpanded();
    } else if (method.getName().equals("onPanelAnchored")) {
        // Ignored
    }
    return null;
  }

}
