/*
 * Starts the plugin's upgrade when the plugin itself is enabled. The bean registers with the event
 * publisher once Spring has set it up and unregisters on destroy, so it receives
 * PluginEnabledEvent only while it is alive.
 */
package pl.com.tt.apdc.vacationmanager.core.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

import pl.com.tt.apdc.vacationmanager.initialsetup.service.VacmanUpgrade;

@Named
public class PluginEnableListener implements InitializingBean, DisposableBean {

    private final static String VACMAN_PLUGIN_KEY = "pl.com.tt.apdc.vacation-manager";
    private final EventPublisher eventPublisher;
    private final VacmanUpgrade vacmanUpgrade;

    @Inject
    public PluginEnableListener(
            @ComponentImport EventPublisher eventPublisher,
            final VacmanUpgrade vacmanUpgrade) {
        this.eventPublisher = eventPublisher;
        this.vacmanUpgrade = vacmanUpgrade;
    }

    @Override
    public void afterPropertiesSet() {
        this.eventPublisher.register(this);
    }

    @Override
    public void destroy() {
        this.eventPublisher.unregister(this);
    }

    @EventListener
    public void onPluginEnabled(PluginEnabledEvent event) {
        final Plugin plugin = event.getPlugin();
        // Enable events arrive for every plugin in the system. Comparing keys limits the upgrade
        // to this plugin, and the upgrade runs again each time this plugin is enabled later.
        if (VACMAN_PLUGIN_KEY.equals(plugin.getKey())) {
            vacmanUpgrade.doUpgrade();
        }
    }
}
