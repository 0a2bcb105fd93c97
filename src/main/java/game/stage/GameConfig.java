/*
 * GameConfig holds static label tables for a configuration screen. Rows of itemNames and
 * statLabels line up by index with categoryNames. costs runs parallel to statLabels, and values
 * runs parallel to levelLabels. A null entry in levelLabels or values marks a category or item
 * that has no level data, so readers must check for null before indexing.
 */
package game.stage;

public final class GameConfig {
    public static boolean hintsEnabled = false;
    private final String[] categoryNames = new String[]{"羊", "狼", "建筑", "其他"};
    private final String[][] itemNames = new String[][]{
        {"喜洋洋", "美洋洋", "懒洋洋", "沸洋洋", "暖洋洋"},
        {"空手狼", "胖子狼", "弹工狼", "大刀狼", "大盾狼", "魔术狼", "登山狼", "空降狼", "工兵狼", "BOSS1", "BOSS2", "BOSS3"},
        {"番茄塔", "小水枪", "资源屋", "沙袋", "香蕉皮", "喷雾剂", "精炼器", "电击枪", "陷阱", "沸水炸弹", "铁丝网"},
        {"显示"}
    };
    private final String[][] statLabels = new String[][]{
        {"HP", "速度", "撤退速度"},
        {"攻击力", "攻击间隔", "HP", "速度", "金钱", "最近射程", "最远射程", "傍晚速度百分比", "夜晚HP百分比"},
        {"造价", "设置时间", "CD"},
        {"HP(0条形，1数字)"}
    };
    /**
     * The row lengths 3, 9, 3 and 1 match statLabels row for row, so costs[c][k] belongs to
     * statLabels[c][k].
     */
    private final int[][] costs = new int[][]{
        {10, 1, 1},
        {5, 5, 10, 1, 0, 0, 60, 5, 5},
        {10, 5, 10},
        {1}
    };
    private final String[][][] levelLabels = new String[][][]{
        {{"攻击力", "攻击间隔"}, null, null, {"攻击力", "攻击间隔"}, {"攻击力", "攻击间隔"}},
        null,
        {{"攻击力", "攻击间隔", "HP"}, {"攻击力", "攻击间隔", "HP"}, {"刷金间隔", "HP", "刷金量"}, {"HP"}, {"攻击力", "倒计时"}, {"攻击力", "攻击间隔", "HP"}, {"HP"}, {"攻击力", "攻击间隔", "HP"}, {"攻击力"}, {"攻击力", "攻击间隔", "HP"}, {"HP"}},
        null
    };
    /**
     * The nulls and inner lengths mirror levelLabels exactly, so values[c][i][k] pairs with
     * levelLabels[c][i][k]. For example, category 2, item 2 has three labels and three values.
     */
    private final int[][][] values = new int[][][]{
        {{5, 5}, null, null, {5, 5}, {5, 5}},
        null,
        {{5, 5, 10}, {5, 5, 10}, {5, 10, 5}, {10}, {5, 1}, {5, 5, 10}, {10}, {5, 5, 10}, {5}, {5, 5, 10}, {10}},
        null
    };
    private static GameConfig instance = null;

    private GameConfig() {
    }
}
