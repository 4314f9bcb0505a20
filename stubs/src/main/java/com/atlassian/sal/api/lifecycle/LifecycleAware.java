// Stand-in for SAL's LifecycleAware: a component told when the application has started and when it stops. Written from the plug-in's calls.
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {

    void onStart();

    void onStop();
}
