/*
 * Picks a touch sweep threshold from the device board name. getHardwareInfo takes Build.BOARD in
 * lower case, falls back to the ro.board.platform system property when that value is blank or
 * "unknown", and returns the first entry in devices whose board equals it, or null.
 * getSweepThresholdByHardware uses the matched entry's threshold, or 48 when nothing matches.
 */
package com.mitara.launcher;

import android.os.Build;

public class HardwareAdaptation {
    private static final LOG log = LOG.getInstance(HardwareAdaptation.class);
    private static final int default_sweep_threshold = 48;
    public static final String UNKNOWN_HARDWARE = "unknown";
    public static final String RO_BOARD_PLATFORM = "ro.board.platform";
    public static final String RO_BOOT_HARDWARE = "ro.boot.hardware";
    public static final String RO_PRODUCT_BOARD = "ro.product.board";
    public static final String RO_HARDWARE = "ro.hardware";
    public static final HardwareInfo T1 = new HardwareInfo("T1","msm8974", default_sweep_threshold);
    public static final HardwareInfo T2 = new HardwareInfo("T2","msm8992", 46);
    public static final HardwareInfo T3_L = new HardwareInfo("T3_L","msm8996", default_sweep_threshold);
    public static final HardwareInfo U1 = new HardwareInfo("U1","msm8916", 52);
    public static final HardwareInfo U2 = new HardwareInfo("U2","msm8974", 80);
    public static final HardwareInfo A1 = new HardwareInfo("A1","msm8952", default_sweep_threshold);
    /**
     * Lookup takes the first match in this order, and T1 and U2 both use msm8974, so that board
     * always resolves to T1 (48), never to U2's 80.
     */
    public static final HardwareInfo[] devices = {T1, T2, T3_L, U1, U2, A1};

    public static class HardwareInfo {
        public String name;
        public String hardware;
        public String platform;
        public String board;
        public int sweepThreshold;
        /**
         * The second argument is stored in board, which is the field lookup compares against;
         * hardware and platform are left null.
         */
        public HardwareInfo(String name, String platform, int threshold) {
            this.name = name;
            this.board = platform;
            this.sweepThreshold = threshold;
        }
    }

    public static HardwareInfo getHardwareInfo() {
        String platform = null;
        platform = Build.BOARD.toLowerCase();
        if (platform == null || platform.trim().length() == 0 || UNKNOWN_HARDWARE.equals(platform)) {
            platform = InvisibleApi.getSystemProperties(RO_BOARD_PLATFORM);
        }
        HardwareInfo result = null;
        if (platform != null) {
            for (HardwareInfo hw : devices) {
                // The comparison is exact and case-sensitive; Build.BOARD was lowercased above,
                // but the property fallback value is used as returned.
                if (hw.board.equals(platform)) {
                    result = hw;
                    break;
                }
            }
            String name = null;
            if (result != null) {
                name = result.board;
            }
            log.error("board name [" + name + "]");
        }
        return result;
    }

    /**
     * For example, board "msm8992" gives 46 and board "msm8916" gives 52, while an unlisted board
     * gives the default 48.
     */
    public static int getSweepThresholdByHardware() {
        int threshold = default_sweep_threshold;
        HardwareInfo hw = getHardwareInfo();
        if (hw != null) {
            threshold = hw.sweepThreshold;
        }
        return threshold;
    }
}
