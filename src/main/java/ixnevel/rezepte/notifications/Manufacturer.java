/*
 * Maps each supported device maker to a lowercase key that ManufacturerTipDialog searches for in
 * the manufacturer name, to the tips it can offer, and to a string resource used as the fallback
 * support message. A null tip list sends the dialog straight to that message.
 */
package ixnevel.rezepte.notifications;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import smoothie.recipes.R;

public enum Manufacturer {
    /**
     * Tip lists hold one or two entries here and must never exceed three, the number of button
     * slots in ManufacturerTipDialog. Arrays.asList and singletonList give lists that cannot grow.
     */
    SAMSUNG("samsung", Arrays.asList(TipItem.SAMSUNG_POWER_SAVING, TipItem.SAMSUNG_SMART_MANAGER), R.string.settings_notifications_fix_samsung1),
    XIAOMI("xiaomi", Arrays.asList(TipItem.XIAOMI_AUTO_START, TipItem.XIAOMI_BATTERY_USAGE_MONITORING), R.string.settings_notifications_fix_xiaomi),
    HUAWEI("huawei", Arrays.asList(TipItem.HUAWEI_PHONE_MANAGER, TipItem.HUAWEI_ADDITIONAL_TIP), R.string.settings_notifications_fix_huawei),
    ASUS("asus", Collections.singletonList(TipItem.ASUS_AUTO_START), R.string.settings_notifications_fix_asus),
    /**
     * OPPO and VIVO share one title resource.
     */
    OPPO("oppo", Collections.singletonList(TipItem.OPPO_AUTO_START), R.string.settings_notification_fix_oppo_vivo),
    ONEPLUS("oneplus", Collections.singletonList(TipItem.ONE_PLUS_AUTO_START), R.string.settings_notifications_fix_one_plus),
    HTC("htc", Collections.singletonList(TipItem.HTC_AUTO_START), R.string.settings_notifications_fix_htc),
    VIVO("vivo", Collections.singletonList(TipItem.VIVO_AUTO_START), R.string.settings_notification_fix_oppo_vivo),
    MEIZU("meizu", Collections.singletonList(TipItem.MEIZU_POWER_SAVING), R.string.settings_notifications_fix_meizu),
    /**
     * SONY and LENOVO use the two-argument constructor, so they have no tips.
     */
    SONY("sony", R.string.settings_notifications_fix_sony),
    ZTE("zte", Arrays.asList(TipItem.ZTE_AUTO_START, TipItem.ZTE_POWER_SAVING), R.string.settings_notifications_fix_zte),
    LENOVO("lenovo", R.string.settings_notifications_fix_lenovo);

    private final String key;
    private final List<TipItem> tips;
    private final int titleRes;

    Manufacturer(String key, List<TipItem> tips, int titleRes) {
        this.key = key;
        this.tips = tips;
        this.titleRes = titleRes;
    }

    public List<TipItem> getTips() {
        return tips;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getKey() {
        return key;
    }

    /**
     * Leaves tips null, which showTips treats the same as having no usable tip.
     */
    Manufacturer(String key, int titleRes) {
        this.key = key;
        this.tips = null;
        this.titleRes = titleRes;
    }

}
