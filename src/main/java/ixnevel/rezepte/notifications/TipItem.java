/*
 * Fixed table of settings screens that let the app run in the background, grouped by maker through
 * the constant name prefixes. Each constant holds an optional API level ceiling, three resource
 * ids, and one or more component names written as "package/class". getIntents turns those names
 * into explicit intents on every call, in the listed order. Some makers have two constants, one
 * without a ceiling and one with a ceiling of 25.
 */
package ixnevel.rezepte.notifications;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import smoothie.recipes.R;

/**
 * One device maker tip: the maker's settings screens that let the app run in the background (as
 * explicit component intents, most likely first), the highest API level the tip applies to (null
 * for any), its button text, its description (formatted with the app name) and its image.
 */
public enum TipItem {
    /**
     * The three names share one activity class under different packages. getIntents returns them
     * in this order.
     */
    SAMSUNG_POWER_SAVING(null, R.string.notification_tip_samsung_power_saving_button,
            R.string.notification_tip_samsung_power_saving_description, R.drawable.tip_samsung_power_saving,
            "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity",
            "com.samsung.android.sm/com.samsung.android.sm.ui.battery.BatteryActivity",
            "com.samsung.android.sm_cn/com.samsung.android.sm.ui.battery.BatteryActivity"),
    /**
     * A ceiling of 25 limits this tip to API level 25 and lower, while the null of the constant
     * above applies at every level.
     */
    SAMSUNG_SMART_MANAGER(25, R.string.notification_tip_samsung_smart_manager_button,
            R.string.notification_tip_samsung_smart_manager_description, R.drawable.tip_samsung_smart_manager,
            "com.samsung.android.sm/com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity",
            "com.samsung.android.sm_cn/com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"),
    XIAOMI_AUTO_START(null, R.string.notification_tip_xiaomi_auto_start_button,
            R.string.notification_tip_xiaomi_auto_start_description, R.drawable.tip_xiaomi_auto_start,
            "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
    XIAOMI_BATTERY_USAGE_MONITORING(null, R.string.notification_tip_xiaomi_battery_button,
            R.string.notification_tip_xiaomi_battery_description, R.drawable.tip_xiaomi_battery,
            "com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity",
            "com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"),
    HUAWEI_PHONE_MANAGER(null, R.string.notification_tip_huawei_phone_manager_button,
            R.string.notification_tip_huawei_phone_manager_description, R.drawable.tip_huawei_phone_manager,
            "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager/com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
            "com.huawei.systemmanager/com.huawei.systemmanager.optimize.bootstart.BootStartActivity"),
    /**
     * This is the maker's second tip. Unlike the first tip, it carries a ceiling.
     */
    HUAWEI_ADDITIONAL_TIP(25, R.string.notification_tip_huawei_protected_apps_button,
            R.string.notification_tip_huawei_protected_apps_description, R.drawable.tip_huawei_protected_apps,
            "com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity"),
    ASUS_AUTO_START(null, R.string.notification_tip_asus_auto_start_button,
            R.string.notification_tip_asus_auto_start_description, R.drawable.tip_asus_auto_start,
            "com.asus.mobilemanager/com.asus.mobilemanager.autostart.AutoStartActivity",
            "com.asus.mobilemanager/com.asus.mobilemanager.entry.FunctionActivity"),
    OPPO_AUTO_START(null, R.string.notification_tip_oppo_auto_start_button,
            R.string.notification_tip_oppo_auto_start_description, R.drawable.tip_oppo_auto_start,
            "com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.coloros.safecenter/com.coloros.safecenter.startupapp.StartupAppListActivity",
            "com.oppo.safe/com.oppo.safe.permission.startup.StartupAppListActivity"),
    ONE_PLUS_AUTO_START(null, R.string.notification_tip_one_plus_auto_start_button,
            R.string.notification_tip_one_plus_auto_start_description, R.drawable.tip_one_plus_auto_start,
            "com.oneplus.security/com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
    HTC_AUTO_START(null, R.string.notification_tip_htc_auto_start_button,
            R.string.notification_tip_htc_auto_start_description, R.drawable.tip_htc_auto_start,
            "com.htc.pitroad/com.htc.pitroad.landingpage.activity.LandingPageActivity"),
    VIVO_AUTO_START(null, R.string.notification_tip_vivo_auto_start_button,
            R.string.notification_tip_vivo_auto_start_description, R.drawable.tip_vivo_auto_start,
            "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
            "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
    MEIZU_POWER_SAVING(null, R.string.notification_tip_meizu_power_saving_button,
            R.string.notification_tip_meizu_power_saving_description, R.drawable.tip_meizu_power_saving,
            "com.meizu.safe/com.meizu.safe.powerui.PowerAppPermissionActivity",
            "com.meizu.safe/com.meizu.safe.permission.SmartBGActivity"),
    ZTE_AUTO_START(null, R.string.notification_tip_zte_auto_start_button,
            R.string.notification_tip_zte_auto_start_description, R.drawable.tip_zte_auto_start,
            "com.zte.heartyservice/com.zte.heartyservice.autorun.AppAutoRunManager"),
    ZTE_POWER_SAVING(null, R.string.notification_tip_zte_power_saving_button,
            R.string.notification_tip_zte_power_saving_description, R.drawable.tip_zte_power_saving,
            "com.zte.heartyservice/com.zte.heartyservice.setting.ClearAppSettingsActivity");

    /**
     * The field is boxed so that null can mean "no ceiling". A caller that compares it with an int
     * must check for null first, or unboxing throws a NullPointerException.
     */
    private final Integer maxSdkVersion;
    private final int buttonTextRes;
    private final int descriptionRes;
    private final int imageRes;
    /**
     * "package/class" of each settings screen, most likely first.
     */
    private final String[] components;

    /**
     * The varargs array is stored as given, not copied. Each constant's array comes from its own
     * literal list, so no other code holds it.
     */
    TipItem(Integer maxSdkVersion, int buttonTextRes, int descriptionRes, int imageRes, String... components) {
        this.maxSdkVersion = maxSdkVersion;
        this.buttonTextRes = buttonTextRes;
        this.descriptionRes = descriptionRes;
        this.imageRes = imageRes;
        this.components = components;
    }

    /**
     * A new list of new intents on every call, so a caller may change the ones it gets.
     */
    public List<Intent> getIntents() {
        // A new list is built on each call, so repeated callers pay for one intent per name every
        // time.
        List<Intent> intents = new ArrayList<>();
        for (String component : components) {
            // unflattenFromString splits each name at its first slash into package and class. A
            // class part that starts with a dot is read relative to the package. A name without a
            // slash yields null, which leaves the intent without a component.
            intents.add(new Intent().setComponent(ComponentName.unflattenFromString(component)));
        }
        return intents;
    }

    public Integer getMaxSdkVersion() {
        return maxSdkVersion;
    }

    public int getButtonTextRes() {
        return buttonTextRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
