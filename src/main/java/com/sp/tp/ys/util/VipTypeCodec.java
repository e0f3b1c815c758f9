package com.sp.tp.ys.util;

public final class VipTypeCodec {

    private VipTypeCodec() {
    }

    // The plan's name as the backend's vipType code.
    public static String toVipType(String planName) {
        if ("永久会员".equals(planName)) {
            return "0";
        } else if ("年度会员".equals(planName)) {
            return "1";
        } else if ("月度会员".equals(planName)) {
            return "2";
        }
        return "";
    }

    // The backend's vipType code as the plan's name.
    public static String getTypeName(String vipType) {
        if ("0".equals(vipType)) {
            return "永久会员";
        } else if ("1".equals(vipType)) {
            return "年度会员";
        } else if ("2".equals(vipType)) {
            return "月度会员";
        }
        return "普通用户";
    }
}
