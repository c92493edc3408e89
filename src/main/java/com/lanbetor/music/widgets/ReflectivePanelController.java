/*
 * Drives a panel view through methods found by name at runtime: isExpanded, collapsePane,
 * expandPane and setPanelSlideListener. The constructor scans the view's public methods once. Each
 * call then invokes the cached Method and logs any failure without rethrowing. addListener builds
 * a dynamic proxy of the listener type taken from setPanelSlideListener's first parameter and
 * sends its calls to ReflectivePanelListenerHandler.
 */
package com.lanbetor.music.widgets;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class ReflectivePanelController implements PanelController {

  private View view;

  private Method isExpandedMethod;
  private Method setPanelSlideListenerMethod, expandPaneMethod, collapsePaneMethod;
  private Class listenerType;

  public ReflectivePanelController(View view) {
      try {
          // getMethods includes inherited public methods; for an overloaded name the last match
          // wins, and a name that is absent leaves its field null.
          Method[] methods = view.getClass().getMethods();
          for (Method m : methods) {
              String name = m.getName();
              if ("isExpanded".equals(name)) {
                  isExpandedMethod = m;
              } else if ("collapsePane".equals(name)) {
                  collapsePaneMethod = m;
              } else if ("expandPane".equals(name)) {
                  expandPaneMethod = m;
              } else if ("setPanelSlideListener".equals(name)) {
                  setPanelSlideListenerMethod = m;
                  listenerType = setPanelSlideListenerMethod.getParameterTypes()[0];
              }
          }
          this.view = view;
      } catch (Exception e) {
          throw new IllegalArgumentException("Bad value provided to proxy");
      }
  }

  @Override
  public final void addListener(PanelListener callback) {
      Object proxy = Proxy.newProxyInstance(listenerType.getClassLoader(),
              new Class[] {
                listenerType
              },
            new ReflectivePanelListenerHandler(this, callback));
      try {
          setPanelSlideListenerMethod.invoke(view, proxy);
      } catch (Exception e) {
          Log.e("SlidingUpPanelLayoutProxy", "setPanelSlideListener() failed: ", e);
      }
  }

  @Override
  public final boolean isExpanded() {
      try {
          Object expanded = isExpandedMethod.invoke(view, (Object[]) null);
          // The reflective result arrives boxed; any failure, including a result that is not a
          // Boolean, is logged and yields false.
          return ((Boolean) expanded).booleanValue();
      } catch (Exception e) {
          Log.e("SlidingUpPanelLayoutProxy", "isExpanded() failed: ", e);
      }
      return false;
  }

  @Override
  public final void collapse() {
      try {
          // A null argument array invokes the method with no arguments.
          collapsePaneMethod.invoke(view, (Object[]) null);
      } catch (Exception e) {
          Log.e("SlidingUpPanelLayoutProxy", "collapsePane() failed: ", e);
      }
  }

  @Override
  public final void expand() {
      try {
          expandPaneMethod.invoke(view, (Object[]) null);
      } catch (Exception e) {
          Log.e("SlidingUpPanelLayoutProxy", "expandPane() failed: ", e);
      }
  }
}
