/*
 * Declares only public static final int constants, one per attribute name, with no methods and no
 * instances. All values fall in the 0x7F03xxxx range. Being compile-time constants, they can serve
 * as switch case labels. A TypedArray is read by position in the int[] passed to
 * obtainStyledAttributes, never by these values.
 */
package d.b;

/**
 * Resource identifiers for XML attributes.
 */
@SuppressWarnings("WeakerAccess")
public final class attr {
    /**
     * Each value is an Android resource id. The top byte 0x7F marks the app's own package, the
     * next byte is the resource type, and the low 16 bits are the entry index. For example,
     * 2130903040 is 0x7F030000, which is entry 0. These are static final int constants with
     * constant initializers, so javac copies the number into every class that reads them. Changing
     * a value here without recompiling those classes leaves them on the old id.
     */
    public static final int actionBarDivider = 2130903040;
    /**
     * actionBarDivider through activityChooserViewStyle form an unbroken run, entries 0 to 33,
     * each value one above the line before it.
     */
    public static final int actionBarItemBackground = 2130903041;
    public static final int actionBarPopupTheme = 2130903042;
    public static final int actionBarSize = 2130903043;
    public static final int actionBarSplitStyle = 2130903044;
    public static final int actionBarStyle = 2130903045;
    public static final int actionBarTabBarStyle = 2130903046;
    public static final int actionBarTabStyle = 2130903047;
    public static final int actionBarTabTextStyle = 2130903048;
    public static final int actionBarTheme = 2130903049;
    public static final int actionBarWidgetTheme = 2130903050;
    public static final int actionButtonStyle = 2130903051;
    public static final int actionDropDownStyle = 2130903052;
    public static final int actionLayout = 2130903053;
    public static final int actionMenuTextAppearance = 2130903054;
    public static final int actionMenuTextColor = 2130903055;
    public static final int actionModeBackground = 2130903056;
    public static final int actionModeCloseButtonStyle = 2130903057;
    public static final int actionModeCloseDrawable = 2130903058;
    public static final int actionModeCopyDrawable = 2130903059;
    public static final int actionModeCutDrawable = 2130903060;
    public static final int actionModeFindDrawable = 2130903061;
    public static final int actionModePasteDrawable = 2130903062;
    public static final int actionModePopupWindowStyle = 2130903063;
    public static final int actionModeSelectAllDrawable = 2130903064;
    public static final int actionModeShareDrawable = 2130903065;
    public static final int actionModeSplitBackground = 2130903066;
    public static final int actionModeStyle = 2130903067;
    public static final int actionModeWebSearchDrawable = 2130903068;
    public static final int actionOverflowButtonStyle = 2130903069;
    public static final int actionOverflowMenuStyle = 2130903070;
    public static final int actionProviderClass = 2130903071;
    public static final int actionViewClass = 2130903072;
    public static final int activityChooserViewStyle = 2130903073;
    /**
     * Ids are not contiguous. activityChooserViewStyle is 2130903073 (entry 33) and this one is
     * 2130903076 (entry 36). Never compute one id from another by adding an offset; always use the
     * named constant.
     */
    public static final int alertDialogButtonGroupStyle = 2130903076;
    /**
     * alertDialogButtonGroupStyle through autoSizeTextType fill entries 36 to 50 with no gap, so
     * no name here has entry 34 or 35.
     */
    public static final int alertDialogCenterButtons = 2130903077;
    public static final int alertDialogStyle = 2130903078;
    public static final int alertDialogTheme = 2130903079;
    /**
     * Names run alphabetically and the values rise with them. Keep both in step when adding a
     * name, because styleable index arrays passed to obtainStyledAttributes must list their ids in
     * ascending order.
     */
    public static final int allowStacking = 2130903080;
    /**
     * This is an attribute id with the value 2130903081, not an opacity amount; it must never be
     * used as a colour or alpha value.
     */
    public static final int alpha = 2130903081;
    public static final int alphabeticModifiers = 2130903082;
    public static final int arrowHeadLength = 2130903083;
    public static final int arrowShaftLength = 2130903084;
    public static final int autoCompleteTextViewStyle = 2130903085;
    public static final int autoSizeMaxTextSize = 2130903086;
    public static final int autoSizeMinTextSize = 2130903087;
    public static final int autoSizePresetSizes = 2130903088;
    public static final int autoSizeStepGranularity = 2130903089;
    public static final int autoSizeTextType = 2130903090;
    /**
     * autoSizeTextType is entry 50 and background is entry 52. Adjacent names here can still be
     * more than one entry apart.
     */
    public static final int background = 2130903092;
    /**
     * background through barLength take entries 52 to 57 one by one.
     */
    public static final int backgroundSplit = 2130903093;
    public static final int backgroundStacked = 2130903094;
    public static final int backgroundTint = 2130903095;
    public static final int backgroundTintMode = 2130903096;
    public static final int barLength = 2130903097;
    /**
     * barLength is entry 57 and this is entry 68, a step of 11. Code that treats the declarations
     * as a dense index range will read the wrong attribute.
     */
    public static final int borderlessButtonStyle = 2130903108;
    /**
     * Entry 83, fifteen past borderlessButtonStyle. The button names then continue one per entry
     * up to buttonPanelSideLayout at 91.
     */
    public static final int buttonBarButtonStyle = 2130903123;
    public static final int buttonBarNegativeButtonStyle = 2130903124;
    public static final int buttonBarNeutralButtonStyle = 2130903125;
    public static final int buttonBarPositiveButtonStyle = 2130903126;
    public static final int buttonBarStyle = 2130903127;
    public static final int buttonCompat = 2130903128;
    public static final int buttonGravity = 2130903129;
    public static final int buttonIconDimen = 2130903130;
    public static final int buttonPanelSideLayout = 2130903131;
    /**
     * Entry 93; no name here has 92, so buttonStyle minus buttonPanelSideLayout is 2, not 1.
     */
    public static final int buttonStyle = 2130903133;
    public static final int buttonStyleSmall = 2130903134;
    public static final int buttonTint = 2130903135;
    public static final int buttonTintMode = 2130903136;
    /**
     * After buttonTintMode at 96, checkboxStyle (105), checkedTextViewStyle (110) and closeIcon
     * (130) follow with gaps of 9, 5 and 20.
     */
    public static final int checkboxStyle = 2130903145;
    public static final int checkedTextViewStyle = 2130903150;
    public static final int closeIcon = 2130903170;
    /**
     * closeItemLayout sits 7 entries after closeIcon even though the names are adjacent; the two
     * collapse names follow at 138 and 139.
     */
    public static final int closeItemLayout = 2130903177;
    public static final int collapseContentDescription = 2130903178;
    public static final int collapseIcon = 2130903179;
    /**
     * Every id in this class is distinct. Giving two names the same value would make the resource
     * system treat them as a single attribute.
     */
    public static final int color = 2130903182;
    /**
     * color through colorPrimaryDark take entries 142 to 151 in order; colorSwitchThumbNormal then
     * skips to 154, and commitIcon follows at 155.
     */
    public static final int colorAccent = 2130903183;
    public static final int colorBackgroundFloating = 2130903184;
    public static final int colorButtonNormal = 2130903185;
    public static final int colorControlActivated = 2130903186;
    public static final int colorControlHighlight = 2130903187;
    public static final int colorControlNormal = 2130903188;
    public static final int colorError = 2130903189;
    public static final int colorPrimary = 2130903190;
    public static final int colorPrimaryDark = 2130903191;
    public static final int colorSwitchThumbNormal = 2130903194;
    public static final int commitIcon = 2130903195;
    /**
     * contentDescription and the six contentInset names take entries 159 to 165 in a row;
     * controlBackground jumps to 172 and customNavigationLayout to 180.
     */
    public static final int contentDescription = 2130903199;
    public static final int contentInsetEnd = 2130903200;
    public static final int contentInsetEndWithActions = 2130903201;
    public static final int contentInsetLeft = 2130903202;
    public static final int contentInsetRight = 2130903203;
    public static final int contentInsetStart = 2130903204;
    public static final int contentInsetStartWithNavigation = 2130903205;
    public static final int controlBackground = 2130903212;
    public static final int customNavigationLayout = 2130903220;
    public static final int defaultQueryHint = 2130903221;
    /**
     * From dialogCornerRadius at 183 through elevation at 206, every entry has a name: 24
     * constants with no gap.
     */
    public static final int dialogCornerRadius = 2130903223;
    public static final int dialogPreferredPadding = 2130903224;
    public static final int dialogTheme = 2130903225;
    public static final int displayOptions = 2130903226;
    public static final int divider = 2130903227;
    public static final int dividerHorizontal = 2130903228;
    public static final int dividerPadding = 2130903229;
    public static final int dividerVertical = 2130903230;
    public static final int drawableBottomCompat = 2130903231;
    public static final int drawableEndCompat = 2130903232;
    public static final int drawableLeftCompat = 2130903233;
    public static final int drawableRightCompat = 2130903234;
    public static final int drawableSize = 2130903235;
    public static final int drawableStartCompat = 2130903236;
    public static final int drawableTint = 2130903237;
    public static final int drawableTintMode = 2130903238;
    public static final int drawableTopCompat = 2130903239;
    public static final int drawerArrowStyle = 2130903240;
    public static final int dropDownListViewStyle = 2130903241;
    public static final int dropdownListPreferredItemHeight = 2130903242;
    public static final int editTextBackground = 2130903243;
    public static final int editTextColor = 2130903244;
    public static final int editTextStyle = 2130903245;
    public static final int elevation = 2130903246;
    /**
     * Entry 212; firstBaselineToTopHeight then lies 21 entries further on, at 233.
     */
    public static final int expandActivityOverflowButtonDrawable = 2130903252;
    public static final int firstBaselineToTopHeight = 2130903273;
    /**
     * font and fontFamily are separate ids, 2130903275 and 2130903276 (entries 235 and 236). A
     * lookup by one does not see a value set under the other.
     */
    public static final int font = 2130903275;
    public static final int fontFamily = 2130903276;
    /**
     * The fontProvider names, fontStyle, fontVariationSettings and fontWeight fill entries 237 to
     * 245, straight after fontFamily.
     */
    public static final int fontProviderAuthority = 2130903277;
    public static final int fontProviderCerts = 2130903278;
    public static final int fontProviderFetchStrategy = 2130903279;
    public static final int fontProviderFetchTimeout = 2130903280;
    public static final int fontProviderPackage = 2130903281;
    public static final int fontProviderQuery = 2130903282;
    public static final int fontStyle = 2130903283;
    public static final int fontVariationSettings = 2130903284;
    public static final int fontWeight = 2130903285;
    /**
     * gapBetweenBars (247), goIcon (248), height (250) and hideOnContentScroll (255) are
     * alphabetical neighbours, with gaps of 2, 1, 2 and 5 after fontWeight.
     */
    public static final int gapBetweenBars = 2130903287;
    public static final int goIcon = 2130903288;
    /**
     * This is an attribute id, not a size in pixels; read the dimension it names through a
     * TypedArray or TypedValue.
     */
    public static final int height = 2130903290;
    public static final int hideOnContentScroll = 2130903295;
    public static final int homeAsUpIndicator = 2130903302;
    public static final int homeLayout = 2130903303;
    /**
     * homeAsUpIndicator 262 and homeLayout 263 are consecutive, icon comes two later at 265, and
     * iconTint is at 271.
     */
    public static final int icon = 2130903305;
    public static final int iconTint = 2130903311;
    public static final int iconTintMode = 2130903312;
    public static final int iconifiedByDefault = 2130903313;
    public static final int imageButtonStyle = 2130903316;
    public static final int indeterminateProgressStyle = 2130903317;
    public static final int initialActivityCount = 2130903318;
    public static final int isLightTheme = 2130903320;
    public static final int itemPadding = 2130903327;
    public static final int lastBaselineToBottomHeight = 2130903337;
    public static final int layout = 2130903338;
    /**
     * layout is entry 298 and lineHeight is entry 361, a gap of 63 entries between neighbouring
     * names.
     */
    public static final int lineHeight = 2130903401;
    /**
     * lineHeight at 361 is followed by this name at 363; from here the list names through
     * logoDescription fill entries 363 to 379 one by one.
     */
    public static final int listChoiceBackgroundIndicator = 2130903403;
    public static final int listChoiceIndicatorMultipleAnimated = 2130903404;
    public static final int listChoiceIndicatorSingleAnimated = 2130903405;
    public static final int listDividerAlertDialog = 2130903406;
    public static final int listItemLayout = 2130903407;
    public static final int listLayout = 2130903408;
    public static final int listMenuViewStyle = 2130903409;
    public static final int listPopupWindowStyle = 2130903410;
    public static final int listPreferredItemHeight = 2130903411;
    public static final int listPreferredItemHeightLarge = 2130903412;
    public static final int listPreferredItemHeightSmall = 2130903413;
    public static final int listPreferredItemPaddingEnd = 2130903414;
    public static final int listPreferredItemPaddingLeft = 2130903415;
    public static final int listPreferredItemPaddingRight = 2130903416;
    public static final int listPreferredItemPaddingStart = 2130903417;
    public static final int logo = 2130903418;
    public static final int logoDescription = 2130903419;
    /**
     * Entry 383; measureWithLargestChild through navigationMode then fill entries 385 to 390.
     */
    public static final int maxButtonHeight = 2130903423;
    public static final int measureWithLargestChild = 2130903425;
    public static final int menu = 2130903426;
    public static final int multiChoiceItemLayout = 2130903427;
    public static final int navigationContentDescription = 2130903428;
    public static final int navigationIcon = 2130903429;
    public static final int navigationMode = 2130903430;
    /**
     * numericModifiers through panelMenuListWidth fill entries 392 to 400 without a gap.
     */
    public static final int numericModifiers = 2130903432;
    public static final int overlapAnchor = 2130903433;
    public static final int paddingBottomNoButtons = 2130903434;
    public static final int paddingEnd = 2130903435;
    public static final int paddingStart = 2130903436;
    public static final int paddingTopNoTitle = 2130903437;
    public static final int panelBackground = 2130903438;
    public static final int panelMenuListTheme = 2130903439;
    public static final int panelMenuListWidth = 2130903440;
    /**
     * Entry 409, nine past panelMenuListWidth; the three popup names and preserveIconSpacing take
     * 409 to 412.
     */
    public static final int popupMenuStyle = 2130903449;
    public static final int popupTheme = 2130903450;
    public static final int popupWindowStyle = 2130903451;
    public static final int preserveIconSpacing = 2130903452;
    public static final int progressBarPadding = 2130903454;
    public static final int progressBarStyle = 2130903455;
    public static final int queryBackground = 2130903456;
    public static final int queryHint = 2130903457;
    public static final int radioButtonStyle = 2130903458;
    public static final int ratingBarStyle = 2130903459;
    public static final int ratingBarStyleIndicator = 2130903460;
    public static final int ratingBarStyleSmall = 2130903461;
    /**
     * Entry 436, fifteen after ratingBarStyleSmall at 421; the search, seekBar, selectable and
     * show names run to 443.
     */
    public static final int searchHintIcon = 2130903476;
    public static final int searchIcon = 2130903477;
    public static final int searchViewStyle = 2130903478;
    public static final int seekBarStyle = 2130903479;
    public static final int selectableItemBackground = 2130903480;
    public static final int selectableItemBackgroundBorderless = 2130903481;
    public static final int showAsAction = 2130903482;
    public static final int showDividers = 2130903483;
    public static final int showText = 2130903485;
    public static final int showTitle = 2130903486;
    public static final int singleChoiceItemLayout = 2130903491;
    public static final int spinBars = 2130903497;
    public static final int spinnerDropDownItemStyle = 2130903498;
    public static final int spinnerStyle = 2130903499;
    public static final int splitTrack = 2130903500;
    public static final int srcCompat = 2130903501;
    /**
     * Entry 463, two after srcCompat; subMenuArrow then jumps ten to 473.
     */
    public static final int state_above_anchor = 2130903503;
    public static final int subMenuArrow = 2130903513;
    public static final int submitBackground = 2130903514;
    public static final int subtitle = 2130903515;
    public static final int subtitleTextAppearance = 2130903516;
    public static final int subtitleTextColor = 2130903517;
    public static final int subtitleTextStyle = 2130903518;
    public static final int suggestionRowLayout = 2130903519;
    public static final int switchMinWidth = 2130903521;
    public static final int switchPadding = 2130903522;
    public static final int switchStyle = 2130903523;
    public static final int switchTextAppearance = 2130903524;
    /**
     * Entry 511, 27 past switchTextAppearance at 484; textAppearanceLargePopupMenu adds another
     * 11, reaching 522.
     */
    public static final int textAllCaps = 2130903551;
    public static final int textAppearanceLargePopupMenu = 2130903562;
    public static final int textAppearanceListItem = 2130903563;
    public static final int textAppearanceListItemSecondary = 2130903564;
    public static final int textAppearanceListItemSmall = 2130903565;
    /**
     * Entry 527, skipping 526 after textAppearanceListItemSmall at 525.
     */
    public static final int textAppearancePopupMenuHeader = 2130903567;
    public static final int textAppearanceSearchResultSubtitle = 2130903568;
    public static final int textAppearanceSearchResultTitle = 2130903569;
    public static final int textAppearanceSmallPopupMenu = 2130903570;
    public static final int textColorAlertDialogListItem = 2130903573;
    public static final int textColorSearchUrl = 2130903574;
    public static final int textLocale = 2130903577;
    /**
     * theme through tickMarkTintMode fill entries 539 to 546 in a row.
     */
    public static final int theme = 2130903579;
    public static final int thickness = 2130903580;
    public static final int thumbTextPadding = 2130903581;
    public static final int thumbTint = 2130903582;
    public static final int thumbTintMode = 2130903583;
    public static final int tickMark = 2130903584;
    public static final int tickMarkTint = 2130903585;
    public static final int tickMarkTintMode = 2130903586;
    /**
     * tint (entry 548) and tintMode (entry 549) sit next to each other only because of
     * alphabetical order. Their adjacency carries no meaning for lookups.
     */
    public static final int tint = 2130903588;
    public static final int tintMode = 2130903589;
    /**
     * title is entry 550, and titleMargin skips to 552.
     */
    public static final int title = 2130903590;
    public static final int titleMargin = 2130903592;
    public static final int titleMarginBottom = 2130903593;
    public static final int titleMarginEnd = 2130903594;
    public static final int titleMarginStart = 2130903595;
    public static final int titleMarginTop = 2130903596;
    public static final int titleMargins = 2130903597;
    public static final int titleTextAppearance = 2130903598;
    public static final int titleTextColor = 2130903599;
    public static final int titleTextStyle = 2130903600;
    /**
     * Entry 562, two after titleTextStyle; the toolbar and tooltip names then run to 566.
     */
    public static final int toolbarNavigationButtonStyle = 2130903602;
    public static final int toolbarStyle = 2130903603;
    public static final int tooltipForegroundColor = 2130903604;
    public static final int tooltipFrameBackground = 2130903605;
    public static final int tooltipText = 2130903606;
    public static final int track = 2130903608;
    public static final int trackTint = 2130903609;
    public static final int trackTintMode = 2130903610;
    public static final int ttcIndex = 2130903611;
    /**
     * Entry 576, five after ttcIndex; from here every entry up to windowNoTitle has a name, 12
     * constants in a row.
     */
    public static final int viewInflaterClass = 2130903616;
    public static final int voiceIcon = 2130903617;
    public static final int windowActionBar = 2130903618;
    public static final int windowActionBarOverlay = 2130903619;
    public static final int windowActionModeOverlay = 2130903620;
    public static final int windowFixedHeightMajor = 2130903621;
    public static final int windowFixedHeightMinor = 2130903622;
    public static final int windowFixedWidthMajor = 2130903623;
    public static final int windowFixedWidthMinor = 2130903624;
    public static final int windowMinWidthMajor = 2130903625;
    public static final int windowMinWidthMinor = 2130903626;
    /**
     * windowNoTitle is 2130903627, which is 0x7F03024B or entry 587, the highest value here. In
     * total, 278 names are spread over entries 0 through 587. Every value stays below
     * Integer.MAX_VALUE (2147483647) because the 0x7F top byte leaves the sign bit clear, so all
     * ids are positive.
     */
    public static final int windowNoTitle = 2130903627;
}
