/*
 * Holds only public static final String command codes, grouped under section comments, with no
 * logic. Every CCMD name holds a value starting with C or CR, and every SCMD name holds one
 * starting with S or SR. No two constants share a value, so a received string maps to at most one
 * name.
 */
package org.cocos2dx.lua;

public class XtsgCmd {

    //心跳
    public static final String CCMD_HEART	= "C8850_HH1";
    /**
     * The heartbeat pair shares the suffix HH1, unlike most client and server pairs below.
     */
    public static final String SCMD_HEART	= "S8850_HH1";

    //锤子游戏匹配场
    public static final String CCMD_QUICKENTER_ROOM = "C8850_101";//快速开始游戏
    public static final String SCMD_GAME_INFO 		= "S8850_201";//游戏信息
    public static final String CCMD_READY 			= "C8850_202";//准备
    public static final String SCMD_READY 			= "S8850_202";//有人准备
    public static final String SCMD_N_MSG 			= "S8850_203";//通知消息
    public static final String CCMD_N_MSG 			= "C8850_203";//打开结算界面
    public static final String SCMD_APPEND_MONEY 	= "S8850_204";//追加金额
    public static final String SCMD_LOGIN_SUC 		= "S8850_205";//登录成功
    public static final String SCMD_ROOM_INFO 		= "S8850_206";//游戏房间信息
    public static final String SCMD_DISMISS_OUT 	= "S8850_207";//解散踢出
    /**
     * One suffix can mean different things in the two directions: C8850_205 is the dismiss reply,
     * while S8850_205 is login success.
     */
    public static final String CCMD_DISMISS_OUT 	= "C8850_205";//解散回应
    public static final String SCMD_DISMISS_ROOM 	= "S8850_208";//解散房间
    public static final String SCMD_SEARCH_ROOM 	= "S8850_209";//查找房间
    public static final String CCMD_SEARCH_ROOM 	= "C8850_207";//查找房间
    public static final String SCMD_UPDATE_ONLINE 	= "S8850_210";//更新在线人数
    public static final String SCMD_GET_USER_CARDS 	= "S8850_211";//取得玩家自定义牌组
    public static final String CCMD_GET_USER_CARDS 	= "C8850_208";//设置玩家牌组
    public static final String SCMD_CHECK_IN_ROOM 	= "S8850_212";//检测在房间中
    public static final String CCMD_CHECK_IN_ROOM 	= "C8850_209";//继续上次房间游戏
    public static final String SCMD_SEC_GET_RESULT 	= "S8850_215";//再次获取结算
    public static final String CCMD_SEC_GET_RESULT 	= "C8850_212";//再次获取结算
    public static final String SCMD_JOIN_LOBBY 	    = "S8850_216";//进入大厅
    public static final String CCMD_JOIN_LOBBY 	    = "C8850_213";
    public static final String SCMD_USER_UNLINE     = "S8850_214";//玩家掉线
    public static final String CCMD_USER_UNLINE     = "C8850_211";//重连
    /**
     * Two-digit suffixes such as S8850_01 and S8850_03 sit beside three-digit ones, so matching
     * must compare the whole string, not a numeric part.
     */
    public static final String SCMD_SHOW_TIPS       = "S8850_01";//房间关闭提示
    public static final String SCMD_ERR_CODE        = "S8850_03";//房间开闭提示
    public static final String SCMD_CHAT_MSG        = "S8850_213";//  聊天广播房间
    public static final String CCMD_CHAT_MSG        = "C8850_210";//  聊天
    //平台游戏

    public static final String SCMD_TIMER 			= "S8850_S01";//玩家选择后更新时间
    public static final String SCMD_JOIN_ROOM_ERR 	= "S8850_02";//进入房间失败
    public static final String SCMD_JOIN_ROOM 	    = "S8850_S06";//进入房间成功
    public static final String CCMD_ACCEPT_EXIT_ROOM 	    = "C8850_206";//接受模式，解散
    public static final String SCMD_DISMISS_ROOM_SUCC 	= "S8850_103";//成功解散了房间
    public static final String CCMD_EXIT_ROOM 	    = "C8850_102";//退出房间
    public static final String SCMD_GAME_OVER 	    = "S8850_101";//游戏结束
    public static final String SCMD_EXIT_ROOM 	    = "S8850_102";//退出房间
    public static final String SCMD_UPDATE_STATE 	= "S8850_105";//更新状态   -----2  结算 ------4
    public static final String SCMD_LEAVE_ROOM 	    = "S8850_104";//离开房间

    public static final String SCMD_SEND_CARDS         = "S8850_S05"; //发牌
    /**
     * This group uses the SR and CR prefixes instead of S8850 and C8850. A handler keyed on the
     * shorter prefixes will not see these codes.
     */
    public static final String SCMD_GET_CARD         = "SR8850_512"; //专为1
    public static final String SCMD_TO_UPDATE         = "SR8850_513"; //专为1
    public static final String SCMD_SEND_CARD         = "SR8850_514"; //专为2
    public static final String SCMD_FA_PAI         = "SR8850_511"; //专为1
    public static final String CCMD_QI_CARD         = "CR8850_06";
    public static final String CCMD_GET_CARD         = "CR8850_05";


    /**
     * Here the give-up pair shares suffix 516 and the out-card pair shares 515, unlike most pairs
     * above.
     */
    public static final String SCMD_GIVE_UP            = "SR8850_516";
    public static final String CCMD_GIVE_UP            = "CR8850_516";

    public static final String SCMD_OUT_CARD         = "SR8850_515"; //专为1
    public static final String CCMD_OUT_CARD         = "CR8850_515"; //专为1
    public static final String SCMD_START_GAME      = "SR8850_506";  //抢庄结束
    public static final String CCMD_OPEN             = "CR8850_504";
    public static final String SCMD_OPEN             = "SR8850_505";
    public static final String SCMD_STAKE            = "SR8850_503";//押注    ---  抢庄-----倒计时到自动为实
    public static final String CCMD_STAKE            = "CR8850_502";//押注

    public static final String SCMD_TICK_ROOM        = "S8850_S03";

    /**
     * This SR code has a two-digit suffix, while the other SR codes have three digits.
     */
    public static final String SCMD_DISMISS_TIMER        = "SR8850_55";

    public static final String SCMD_GAME_RESULT        = "S8850_S02";


}
