/*
 * Wraps an unlock-tab view that is reached only through reflection. The private constructor,
 * called through create, caches four setter methods found by name. Each setter invokes its cached
 * Method and logs any failure without rethrowing, while hide works on the plain View.
 * setOnTriggerListener builds a dynamic proxy of the listener type, and UnlockTabInvocationHandler
 * forwards its calls to an UnlockTabListener.
 */
package com.lanbetor.music.widgets;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class UnlockTabProxy {
  // The proxied view
  private View view;

  // Methods of the proxied view
  private Method setOnTriggerListenerMethod;
  private Method setRightTabStateMethod;
  private Method setRightHintTextMethod;
  private Method setLeftHintTextMethod;

  // Parameter type of setOnTriggerListener
  private Class listenerType;

  /**
   * Looks up the view's methods by reflection, so that there is no compile
   * time dependency on the view's class.
   */
  private UnlockTabProxy(View view) {
    try {
      // For an overloaded name the last match wins, and a name that is absent leaves its field
      // null.
      Method[] methods = view.getClass().getMethods();
      for (Method m : methods) {
        String name = m.getName();
        if ("setOnTriggerListener".equals(name)) {
          setOnTriggerListenerMethod = m;
          // The proxy built in setOnTriggerListener implements this type, so that the view will
          // accept it.
          listenerType = setOnTriggerListenerMethod.getParameterTypes()[0];
        } else if ("setRightHintText".equals(name)) {
          setRightHintTextMethod = m;
        } else if ("setLeftHintText".equals(name)) {
          setLeftHintTextMethod = m;
        } else if ("setRightTabState".equals(name)) {
          setRightTabStateMethod = m;
        }
      }
      this.view = view;
    } catch (Exception e) {
      throw new IllegalArgumentException("Bad value provided to proxy");
    }
  }

  public static UnlockTabProxy create(View view) {
    return new UnlockTabProxy(view);
  }

  /**
   * Hides the view.
   */
  public final void hide() {
    // GONE also takes the view out of layout, unlike INVISIBLE.
    view.setVisibility(View.GONE);
  }

  /**
   * Listener for the trigger events of the unlock tab.
   */
  public final void setOnTriggerListener(UnlockTabListener listener) {
    Object proxy = Proxy.newProxyInstance(listenerType.getClassLoader(),
        new Class[] {
          listenerType
        },
        new UnlockTabInvocationHandler(this, listener));
    try {
      setOnTriggerListenerMethod.invoke(view, proxy);
    } catch (Exception e) {
      Log.e("UnlockTabProxy", "setOnTriggerListener() failed: ", e);
    }
  }

  public final void setRightHintText(String text) {
    try {
      setRightHintTextMethod.invoke(view, text);
    } catch (Exception e) {
      Log.e("UnlockTabProxy", "setRightHintText() failed: ", e);
    }
  }

  public final void setRightTabState(boolean enabled) {
    try {
      // The boolean is boxed into invoke's argument array.
      setRightTabStateMethod.invoke(view, enabled);
    } catch (Exception e) {
      Log.e("UnlockTabProxy", "setRightTabState() failed: ", e);
    }
  }

  public final void setLeftHintText(String text) {
    try {
      setLeftHintTextMethod.invoke(view, text);
    } catch (Exception e) {
      Log.e("UnlockTabProxy", "setLeftHintText() failed: ", e);
    }
  }
}
