/*
 * Starts the plugin's vacation job machinery only after three separate lifecycle signals have all
 * arrived: Spring bean initialisation, the plugin-enabled event for this plugin's key, and the SAL
 * start callback. Each signal goes through onLifecycleEvent, which records it in a shared enum set
 * guarded by the instance lock. The call that completes the set unregisters the listener and runs
 * launch, which flushes Active Objects and registers the job runner. On destroy the listener is
 * removed and all jobs are unscheduled before the job runner is unregistered.
 */
package pl.com.tt.apdc.vacationmanager.core;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;

@ExportAsService({LifecycleAware.class})
@Named
public class VacationManager implements LifecycleAware, InitializingBean, DisposableBean {

  private static final Logger log = LoggerFactory.getLogger(VacationManager.class);

  // Events received so far, read and changed only inside the synchronized isLifecycleReady, so two
  // concurrent signals cannot both see the set completed.
  @GuardedBy("this")
  private final Set<LifecycleEvent> lifecycleEvents =
      EnumSet.noneOf(LifecycleEvent.class);

  private static final String VM_PLUGIN_KEY = "pl.com.tt.apdc.vacation-manager";

  private final ActiveObjects activeObjects;
  private final EventPublisher eventPublisher;
  private final UserVacationJob vacationUserJob;

  public static final Integer MAX_STRING_LENGTH = 255;

  @Inject
  public VacationManager(
      @ComponentImport ActiveObjects activeObjects,
      @ComponentImport EventPublisher eventPublisher,
      UserVacationJob vacationUserJob) {

    this.activeObjects = activeObjects;
    this.eventPublisher = eventPublisher;
    this.vacationUserJob = vacationUserJob;
  }

  @Override
  public void afterPropertiesSet() {
    // Registration comes first, or the PluginEnabledEvent could arrive before this bean listens
    // for it.
    registerAsEventListener();
    onLifecycleEvent(LifecycleEvent.AFTER_PROPERTIES_SET);
  }

  @Override
  public void onStart() {
    onLifecycleEvent(LifecycleEvent.LIFECYCLE_AWARE_ON_START);
  }

  @EventListener
  public void onPluginEnabled(PluginEnabledEvent event) {
    // Enable events from other plugins are ignored.
    if (VM_PLUGIN_KEY.equals(event.getPlugin().getKey())) {
      onLifecycleEvent(LifecycleEvent.PLUGIN_ENABLED);
    }
  }

  @Override
  public void destroy() throws Exception {
    log.info("Destroying VACATION MANAGER FOR JIRA");
    unregisterEventListener();

    log.info("Unscheduling Vacation Manager job.");
    vacationUserJob.unscheduleAllJobs();

    log.info("Unregister Vacation Manager Job Runner.");
    vacationUserJob.unregisterJobRunner();
  }

  @Override
  public void onStop() {
  }

  private void onLifecycleEvent(LifecycleEvent event) {
    log.info("onLifecycleEvent: {}", event);
    if (isLifecycleReady(event)) {
      log.info("Got the last lifecycle event... Time to get started!");
      // Unregistering here stops further plugin events from reaching this bean once launch has
      // been triggered.
      eventPublisher.unregister(this);
      try {
        launch();
      } catch (Exception ex) {
        log.error("Unexpected error during launch", ex);
      }
    }
  }

  private synchronized boolean isLifecycleReady(LifecycleEvent event) {
    // True only for the call whose add inserts a new event and thereby fills the set. A repeated
    // event makes add return false, so launch cannot run twice. With three constants, the third
    // distinct event is the one that returns true.
    return lifecycleEvents.add(event) && lifecycleEvents.size() == LifecycleEvent.values().length;
  }

  private void launch() throws Exception {
    initActiveObjects();
    vacationUserJob.registerJobRunner();
  }

  private void initActiveObjects() {
    activeObjects.flushAll();
  }

  private void unregisterJobHandlers() {
  }

  private void registerAsEventListener() {
    eventPublisher.register(this);
    log.info("Vacation Manager registered as event listener.");
  }

  private void unregisterEventListener() {
    eventPublisher.unregister(this);
    log.info("Vacation Manager unregistered from Event Publisher.");
  }

  // isLifecycleReady compares against the number of these constants, so adding one makes launch
  // wait for that signal too.
  enum LifecycleEvent {AFTER_PROPERTIES_SET, PLUGIN_ENABLED, LIFECYCLE_AWARE_ON_START}
}
