/*
 * Publishes a fixed table of integer ids as public static final fields that other code reads by
 * name. All fields are blank finals, and the single static initializer sets each one when the
 * class is first initialized: the resId fields from literals, and the remaining view-id fields by
 * copying the R.id entry of the same name. There are no methods and no mutable state, so the field
 * names and their values after initialization are the whole contract. None of the fields is a
 * compile-time constant, so callers read them at run time instead of inlining them.
 */
package jp.bralevio.android.core;

/**
 * Final and without a declared constructor, so it keeps the implicit public no-argument one; every
 * member is static, so nothing depends on an instance.
 */
public final class ResourceIdBlockS
{
    /**
     * Every resId field is a blank final, so Java requires the static block below to assign it
     * exactly once. A field declared here with no assignment there, or with two, makes the class
     * fail to compile, so adding an id means editing both places.
     */
    public static final int resIdA;
    /**
     * Because the value comes from a static initializer and not from the declaration, these fields
     * are not constant variables. They cannot be used as switch case labels or annotation element
     * values, and a caller's compiled code reads them from this class instead of copying the
     * number in.
     */
    public static final int resIdA0;

    /**
     * Each L group from La to Lg has an unsuffixed field plus seven numbered ones, 0 to 6. From Lh
     * to Lz the numbered run stops at 5, so code that walks these groups by suffix must not expect
     * a 6 past Lg.
     */
    public static final int resIdLa;
    public static final int resIdLa0;
    public static final int resIdLa1;
    public static final int resIdLa2;
    public static final int resIdLa3;
    public static final int resIdLa4;
    public static final int resIdLa5;
    public static final int resIdLa6;

    /**
     * Every letter from A to Z repeats one shape in this order: the plain field, its 0 entry, the
     * matching L group, then entries 1 to 5. Declaration order has no effect on the values; only
     * the assignments in the static block decide them.
     */
    public static final int resIdA1;
    public static final int resIdA2;
    public static final int resIdA3;
    public static final int resIdA4;
    public static final int resIdA5;
    public static final int resIdB;
    public static final int resIdB0;

    public static final int resIdLb;
    public static final int resIdLb0;
    public static final int resIdLb1;
    public static final int resIdLb2;
    public static final int resIdLb3;
    public static final int resIdLb4;
    public static final int resIdLb5;
    public static final int resIdLb6;

    public static final int resIdB1;
    public static final int resIdB2;
    public static final int resIdB3;
    public static final int resIdB4;
    public static final int resIdB5;
    public static final int resIdC;
    public static final int resIdC0;

    public static final int resIdLc;
    public static final int resIdLc0;
    public static final int resIdLc1;
    public static final int resIdLc2;
    public static final int resIdLc3;
    public static final int resIdLc4;
    public static final int resIdLc5;
    public static final int resIdLc6;

    public static final int resIdC1;
    public static final int resIdC2;
    public static final int resIdC3;
    public static final int resIdC4;
    public static final int resIdC5;
    public static final int resIdD;
    public static final int resIdD0;

    public static final int resIdLd;
    public static final int resIdLd0;
    public static final int resIdLd1;
    public static final int resIdLd2;
    public static final int resIdLd3;
    public static final int resIdLd4;
    public static final int resIdLd5;
    public static final int resIdLd6;

    public static final int resIdD1;
    public static final int resIdD2;
    public static final int resIdD3;
    public static final int resIdD4;
    public static final int resIdD5;
    public static final int resIdE;
    public static final int resIdE0;

    public static final int resIdLe;
    public static final int resIdLe0;
    public static final int resIdLe1;
    public static final int resIdLe2;
    public static final int resIdLe3;
    public static final int resIdLe4;
    public static final int resIdLe5;
    public static final int resIdLe6;

    public static final int resIdE1;
    public static final int resIdE2;
    public static final int resIdE3;
    public static final int resIdE4;
    public static final int resIdE5;
    public static final int resIdF;
    public static final int resIdF0;

    public static final int resIdLf;
    public static final int resIdLf0;
    public static final int resIdLf1;
    public static final int resIdLf2;
    public static final int resIdLf3;
    public static final int resIdLf4;
    public static final int resIdLf5;
    public static final int resIdLf6;

    public static final int resIdF1;
    public static final int resIdF2;
    public static final int resIdF3;
    public static final int resIdF4;
    public static final int resIdF5;
    public static final int resIdG;
    public static final int resIdG0;

    /**
     * Lg is the last group with an entry 6; its values, set below, span from 2131296450 for
     * resIdLg to 2131297599 for resIdLg6.
     */
    public static final int resIdLg;
    public static final int resIdLg0;
    public static final int resIdLg1;
    public static final int resIdLg2;
    public static final int resIdLg3;
    public static final int resIdLg4;
    public static final int resIdLg5;
    public static final int resIdLg6;

    public static final int resIdG1;
    public static final int resIdG2;
    public static final int resIdG3;
    public static final int resIdG4;
    public static final int resIdG5;
    public static final int resIdH;
    public static final int resIdH0;

    /**
     * Lh is the first group declared without a sixth numbered entry, so resIdLh6 does not exist,
     * and the groups after it keep this shorter shape through Lz.
     */
    public static final int resIdLh;
    public static final int resIdLh0;
    public static final int resIdLh1;
    public static final int resIdLh2;
    public static final int resIdLh3;
    public static final int resIdLh4;
    public static final int resIdLh5;

    public static final int resIdH1;
    public static final int resIdH2;
    public static final int resIdH3;
    public static final int resIdH4;
    public static final int resIdH5;
    public static final int resIdI;
    public static final int resIdI0;

    public static final int resIdLi;
    public static final int resIdLi0;
    public static final int resIdLi1;
    public static final int resIdLi2;
    public static final int resIdLi3;
    public static final int resIdLi4;
    public static final int resIdLi5;

    public static final int resIdI1;
    public static final int resIdI2;
    public static final int resIdI3;
    public static final int resIdI4;
    public static final int resIdI5;
    public static final int resIdJ;
    public static final int resIdJ0;

    public static final int resIdLj;
    public static final int resIdLj0;
    public static final int resIdLj1;
    public static final int resIdLj2;
    public static final int resIdLj3;
    public static final int resIdLj4;
    public static final int resIdLj5;

    public static final int resIdJ1;
    public static final int resIdJ2;
    public static final int resIdJ3;
    public static final int resIdJ4;
    public static final int resIdJ5;
    public static final int resIdK;
    public static final int resIdK0;

    public static final int resIdLk;
    public static final int resIdLk0;
    public static final int resIdLk1;
    public static final int resIdLk2;
    public static final int resIdLk3;
    public static final int resIdLk4;
    public static final int resIdLk5;

    public static final int resIdK1;
    public static final int resIdK2;
    public static final int resIdK3;
    public static final int resIdK4;
    public static final int resIdK5;
    /**
     * resIdL, resIdL0 and resIdL1 to resIdL5 are the letter-L entries, while the group declared
     * between them is resIdLl with a doubled l. resIdL0 and resIdLl0 are therefore separate fields
     * with separate values.
     */
    public static final int resIdL;
    public static final int resIdL0;

    public static final int resIdLl;
    public static final int resIdLl0;
    public static final int resIdLl1;
    public static final int resIdLl2;
    public static final int resIdLl3;
    public static final int resIdLl4;
    public static final int resIdLl5;

    public static final int resIdL1;
    public static final int resIdL2;
    public static final int resIdL3;
    public static final int resIdL4;
    public static final int resIdL5;
    public static final int resIdM;
    public static final int resIdM0;

    public static final int resIdLm;
    public static final int resIdLm0;
    public static final int resIdLm1;
    public static final int resIdLm2;
    public static final int resIdLm3;
    public static final int resIdLm4;
    public static final int resIdLm5;

    public static final int resIdM1;
    public static final int resIdM2;
    public static final int resIdM3;
    public static final int resIdM4;
    public static final int resIdM5;
    public static final int resIdN;
    public static final int resIdN0;

    public static final int resIdLn;
    public static final int resIdLn0;
    public static final int resIdLn1;
    public static final int resIdLn2;
    public static final int resIdLn3;
    public static final int resIdLn4;
    public static final int resIdLn5;

    public static final int resIdN1;
    public static final int resIdN2;
    public static final int resIdN3;
    public static final int resIdN4;
    public static final int resIdN5;
    public static final int resIdO;
    public static final int resIdO0;

    public static final int resIdLo;
    public static final int resIdLo0;
    public static final int resIdLo1;
    public static final int resIdLo2;
    public static final int resIdLo3;
    public static final int resIdLo4;
    public static final int resIdLo5;

    public static final int resIdO1;
    public static final int resIdO2;
    public static final int resIdO3;
    public static final int resIdO4;
    public static final int resIdO5;
    public static final int resIdP;
    public static final int resIdP0;

    public static final int resIdLp;
    public static final int resIdLp0;
    public static final int resIdLp1;
    public static final int resIdLp2;
    public static final int resIdLp3;
    public static final int resIdLp4;
    public static final int resIdLp5;

    public static final int resIdP1;
    public static final int resIdP2;
    public static final int resIdP3;
    public static final int resIdP4;
    public static final int resIdP5;
    public static final int resIdQ;
    public static final int resIdQ0;

    public static final int resIdLq;
    public static final int resIdLq0;
    public static final int resIdLq1;
    public static final int resIdLq2;
    public static final int resIdLq3;
    public static final int resIdLq4;
    public static final int resIdLq5;

    public static final int resIdQ1;
    public static final int resIdQ2;
    public static final int resIdQ3;
    public static final int resIdQ4;
    public static final int resIdQ5;
    public static final int resIdR;
    public static final int resIdR0;

    public static final int resIdLr;
    public static final int resIdLr0;
    public static final int resIdLr1;
    public static final int resIdLr2;
    public static final int resIdLr3;
    public static final int resIdLr4;
    public static final int resIdLr5;

    public static final int resIdR1;
    public static final int resIdR2;
    public static final int resIdR3;
    public static final int resIdR4;
    public static final int resIdR5;
    public static final int resIdS;
    public static final int resIdS0;

    public static final int resIdLs;
    public static final int resIdLs0;
    public static final int resIdLs1;
    public static final int resIdLs2;
    public static final int resIdLs3;
    public static final int resIdLs4;
    public static final int resIdLs5;

    public static final int resIdS1;
    public static final int resIdS2;
    public static final int resIdS3;
    public static final int resIdS4;
    public static final int resIdS5;
    public static final int resIdT;
    public static final int resIdT0;

    public static final int resIdLt;
    public static final int resIdLt0;
    public static final int resIdLt1;
    public static final int resIdLt2;
    public static final int resIdLt3;
    public static final int resIdLt4;
    public static final int resIdLt5;

    public static final int resIdT1;
    public static final int resIdT2;
    public static final int resIdT3;
    public static final int resIdT4;
    public static final int resIdT5;
    public static final int resIdU;
    public static final int resIdU0;

    public static final int resIdLu;
    public static final int resIdLu0;
    public static final int resIdLu1;
    public static final int resIdLu2;
    public static final int resIdLu3;
    public static final int resIdLu4;
    public static final int resIdLu5;

    public static final int resIdU1;
    public static final int resIdU2;
    public static final int resIdU3;
    public static final int resIdU4;
    public static final int resIdU5;
    public static final int resIdV;
    public static final int resIdV0;

    public static final int resIdLv;
    public static final int resIdLv0;
    public static final int resIdLv1;
    public static final int resIdLv2;
    public static final int resIdLv3;
    public static final int resIdLv4;
    public static final int resIdLv5;

    public static final int resIdV1;
    public static final int resIdV2;
    public static final int resIdV3;
    public static final int resIdV4;
    public static final int resIdV5;
    public static final int resIdW;
    public static final int resIdW0;

    public static final int resIdLw;
    public static final int resIdLw0;
    public static final int resIdLw1;
    public static final int resIdLw2;
    public static final int resIdLw3;
    public static final int resIdLw4;
    public static final int resIdLw5;

    public static final int resIdW1;
    public static final int resIdW2;
    public static final int resIdW3;
    public static final int resIdW4;
    public static final int resIdW5;
    public static final int resIdX;
    public static final int resIdX0;

    public static final int resIdLx;
    public static final int resIdLx0;
    public static final int resIdLx1;
    public static final int resIdLx2;
    public static final int resIdLx3;
    public static final int resIdLx4;
    public static final int resIdLx5;

    public static final int resIdX1;
    public static final int resIdX2;
    public static final int resIdX3;
    public static final int resIdX4;
    public static final int resIdX5;
    public static final int resIdY;
    public static final int resIdY0;

    public static final int resIdLy;
    public static final int resIdLy0;
    public static final int resIdLy1;
    public static final int resIdLy2;
    public static final int resIdLy3;
    public static final int resIdLy4;
    public static final int resIdLy5;

    public static final int resIdY1;
    public static final int resIdY2;
    public static final int resIdY3;
    public static final int resIdY4;
    public static final int resIdY5;
    /**
     * Z closes the letter series. Counting every group, the resId fields number 371: seven letter
     * fields for each of the 26 letters, 182 in all, plus eight per L group for La to Lg and seven
     * for Lh to Lz, which gives 56 and 133.
     */
    public static final int resIdZ;
    public static final int resIdZ0;

    public static final int resIdLz;
    public static final int resIdLz0;
    public static final int resIdLz1;
    public static final int resIdLz2;
    public static final int resIdLz3;
    public static final int resIdLz4;
    public static final int resIdLz5;

    public static final int resIdZ1;
    public static final int resIdZ2;
    public static final int resIdZ3;
    public static final int resIdZ4;
    public static final int resIdZ5;

    // The view ids the binding classes read by name, set from R.id.
    public static final int actionSection;
    /**
     * Each name here must match an R.id entry exactly, because the static block copies R.id.<name>
     * into it. Renaming a view id in the resources without renaming its field and its assignment
     * stops the build.
     */
    public static final int arrow;
    public static final int badge;
    public static final int bottomDivider;
    public static final int button;
    public static final int buttonRowButton;
    public static final int buttonRowFirstText;
    public static final int buttonRowImage;
    public static final int buttonRowSecondText;
    public static final int caption;
    public static final int cardItemFirstImage;
    public static final int cardItemFirstText;
    public static final int cardItemSecondImage;
    public static final int cardItemSecondText;
    public static final int container;
    public static final int content;
    public static final int divider;
    public static final int fab;
    /**
     * The filterPanel ids come in ordinal series: Text and View exist for First through Ninth,
     * Group for First through Fifth, and Input, Section and Switch only for First and Second, with
     * FrameLayout and Slider as single ids.
     */
    public static final int filterPanelEighthText;
    public static final int filterPanelEighthView;
    public static final int filterPanelFifthGroup;
    public static final int filterPanelFifthText;
    public static final int filterPanelFifthView;
    public static final int filterPanelFirstGroup;
    public static final int filterPanelFirstInput;
    public static final int filterPanelFirstSection;
    public static final int filterPanelFirstSwitch;
    public static final int filterPanelFirstText;
    public static final int filterPanelFirstView;
    public static final int filterPanelFourthGroup;
    public static final int filterPanelFourthText;
    public static final int filterPanelFourthView;
    public static final int filterPanelFrameLayout;
    public static final int filterPanelNinthText;
    public static final int filterPanelNinthView;
    public static final int filterPanelSecondGroup;
    public static final int filterPanelSecondInput;
    public static final int filterPanelSecondSection;
    public static final int filterPanelSecondSwitch;
    public static final int filterPanelSecondText;
    public static final int filterPanelSecondView;
    public static final int filterPanelSeventhText;
    public static final int filterPanelSeventhView;
    public static final int filterPanelSixthText;
    public static final int filterPanelSixthView;
    public static final int filterPanelSlider;
    public static final int filterPanelThirdGroup;
    public static final int filterPanelThirdText;
    public static final int filterPanelThirdView;
    public static final int firstSection;
    public static final int footer;
    public static final int footerSection;
    public static final int icon;
    public static final int image;
    public static final int itemDivider;
    public static final int itemLabel;
    public static final int label;
    public static final int labelIcon;
    public static final int list;
    public static final int listSubtitle;
    public static final int listTitle;
    public static final int pager;
    public static final int panel;
    public static final int panelButton;
    public static final int progress;
    public static final int progressBadge;
    public static final int progressImage;
    public static final int refreshListFrameLayout;
    public static final int refreshListLinearLayout;
    public static final int refreshListRecyclerView;
    public static final int refreshListSwipeRefreshLayout;
    /**
     * The searchScreen ids name three icons, First to Third, alongside single toolbar, edit text,
     * button row and layout ids; the separate tripleIcon series below also has exactly three
     * icons.
     */
    public static final int searchScreenButtonRow;
    public static final int searchScreenEditText;
    public static final int searchScreenFirstIcon;
    public static final int searchScreenLinearLayout;
    public static final int searchScreenRecyclerView;
    public static final int searchScreenRelativeLayout;
    public static final int searchScreenSecondIcon;
    public static final int searchScreenThirdIcon;
    public static final int searchScreenToolbar;
    public static final int secondSection;
    public static final int spacer;
    public static final int star;
    public static final int subtitle;
    public static final int summarySection;
    public static final int tabs;
    public static final int text;
    public static final int thirdSection;
    public static final int thumbnail;
    public static final int tileGridFirstText;
    public static final int tileGridImageGrid;
    public static final int tileGridImagePairText;
    public static final int tileGridSecondText;
    public static final int tileGridTileLayout;
    public static final int title;
    public static final int tripleIconFirstIcon;
    public static final int tripleIconSecondIcon;
    public static final int tripleIconThirdIcon;
    /**
     * value1 to value13 are all present, but they are listed in text order, so value10 to value13
     * come between value1 and value2; the assignments in the static block follow the same order.
     */
    public static final int value1;
    public static final int value10;
    public static final int value11;
    public static final int value12;
    public static final int value13;
    public static final int value2;
    public static final int value3;
    public static final int value4;
    public static final int value5;
    public static final int value6;
    public static final int value7;
    public static final int value8;
    /**
     * The view-id list ends here. Counting actionSection first, it holds 111 fields, each matched
     * by one R.id copy at the end of the static block.
     */
    public static final int value9;

    /**
     * Runs once, when the JVM first initializes the class, which a first read of any of its fields
     * triggers. No assignment here reads another field of this class, so reordering lines changes
     * no value. Each blank final must still be assigned exactly once in this block.
     */
    static
    {
        // Read block by block, the literals form one strictly rising sequence: La to Lz, then A to
        // Z, then La0 to Lz0, then A0 to Z0, and so on through suffix 5, ending with La6 to Lg6.
        // As a result no two resId fields share a value. For example, resIdLz is 2131296474,
        // resIdA is 2131296475, resIdZ is 2131296503 and resIdLa0 is 2131296504.
        resIdA = 2131296475;
        // resIdA0 is 2131296611, one above resIdLz0 at 2131296610, which is where the suffix-0 L
        // values hand over to the suffix-0 letters in the rising sequence.
        resIdA0 = 2131296611;

        // Within each L group the value rises with the suffix. Here it climbs from 2131296407 for
        // resIdLa, the smallest literal in the class, through 2131296815 for resIdLa2, to
        // 2131297584 for resIdLa6.
        resIdLa = 2131296407;
        resIdLa0 = 2131296504;
        resIdLa1 = 2131296724;
        resIdLa2 = 2131296815;
        // resIdLa3 is 2131297059, one above resIdZ2 at 2131297058, so the suffix-3 L values start
        // right where the suffix-2 letters end.
        resIdLa3 = 2131297059;
        resIdLa4 = 2131297233;
        resIdLa5 = 2131297292;
        resIdLa6 = 2131297584;

        // For a fixed suffix the value also rises from letter to letter: resIdA1 is 2131296754,
        // resIdB1 is 2131296755 and, further down, resIdZ1 is 2131296788. Sorting the fields by
        // letter within one suffix therefore keeps them in numeric order.
        resIdA1 = 2131296754;
        resIdA2 = 2131296849;
        resIdA3 = 2131297205;
        resIdA4 = 2131297261;
        resIdA5 = 2131297555;
        // The steps between neighbours are uneven, so no field can be derived from another by
        // adding a fixed offset. resIdA to resIdB is one step (2131296475 to 2131296476), while
        // resIdJ to resIdK is two (2131296484 to 2131296486).
        resIdB = 2131296476;
        resIdB0 = 2131296612;

        resIdLb = 2131296408;
        resIdLb0 = 2131296505;
        resIdLb1 = 2131296725;
        resIdLb2 = 2131296816;
        resIdLb3 = 2131297060;
        resIdLb4 = 2131297234;
        resIdLb5 = 2131297294;
        resIdLb6 = 2131297585;

        resIdB1 = 2131296755;
        resIdB2 = 2131296864;
        resIdB3 = 2131297206;
        resIdB4 = 2131297263;
        resIdB5 = 2131297556;
        resIdC = 2131296477;
        resIdC0 = 2131296613;

        // resIdLc, 2131296427, is nineteen above resIdLb at 2131296408, another case of uneven
        // spacing, so each value has to be copied exactly as written.
        resIdLc = 2131296427;
        resIdLc0 = 2131296506;
        resIdLc1 = 2131296726;
        resIdLc2 = 2131296817;
        resIdLc3 = 2131297061;
        resIdLc4 = 2131297235;
        resIdLc5 = 2131297295;
        resIdLc6 = 2131297586;

        resIdC1 = 2131296757;
        resIdC2 = 2131296866;
        resIdC3 = 2131297207;
        resIdC4 = 2131297264;
        resIdC5 = 2131297557;
        resIdD = 2131296478;
        resIdD0 = 2131296614;

        resIdLd = 2131296428;
        resIdLd0 = 2131296515;
        resIdLd1 = 2131296727;
        resIdLd2 = 2131296818;
        resIdLd3 = 2131297065;
        resIdLd4 = 2131297236;
        resIdLd5 = 2131297296;
        resIdLd6 = 2131297588;

        resIdD1 = 2131296758;
        resIdD2 = 2131296867;
        resIdD3 = 2131297208;
        resIdD4 = 2131297265;
        resIdD5 = 2131297558;
        resIdE = 2131296479;
        resIdE0 = 2131296615;

        resIdLe = 2131296433;
        resIdLe0 = 2131296538;
        resIdLe1 = 2131296728;
        resIdLe2 = 2131296820;
        // resIdLe3, 2131297096, sits 31 above resIdLd3 at 2131297065, so even within one suffix
        // the L groups are spaced unevenly.
        resIdLe3 = 2131297096;
        resIdLe4 = 2131297237;
        resIdLe5 = 2131297297;
        resIdLe6 = 2131297589;

        resIdE1 = 2131296760;
        resIdE2 = 2131296889;
        resIdE3 = 2131297209;
        resIdE4 = 2131297266;
        resIdE5 = 2131297559;
        resIdF = 2131296480;
        resIdF0 = 2131296620;

        resIdLf = 2131296449;
        resIdLf0 = 2131296544;
        resIdLf1 = 2131296729;
        resIdLf2 = 2131296821;
        resIdLf3 = 2131297108;
        resIdLf4 = 2131297238;
        resIdLf5 = 2131297298;
        resIdLf6 = 2131297590;

        resIdF1 = 2131296761;
        resIdF2 = 2131296891;
        resIdF3 = 2131297210;
        resIdF4 = 2131297267;
        resIdF5 = 2131297560;
        resIdG = 2131296481;
        resIdG0 = 2131296621;

        resIdLg = 2131296450;
        resIdLg0 = 2131296545;
        resIdLg1 = 2131296730;
        resIdLg2 = 2131296823;
        resIdLg3 = 2131297115;
        resIdLg4 = 2131297239;
        resIdLg5 = 2131297299;
        // resIdLg6, 2131297599, is the largest literal in the class and the last of the seven
        // suffix-6 entries. For La6 to Lg6 these run 2131297584, 2131297585, 2131297586,
        // 2131297588, 2131297589, 2131297590 and 2131297599.
        resIdLg6 = 2131297599;

        resIdG1 = 2131296762;
        resIdG2 = 2131296901;
        resIdG3 = 2131297211;
        resIdG4 = 2131297268;
        resIdG5 = 2131297561;
        resIdH = 2131296482;
        resIdH0 = 2131296622;

        resIdLh = 2131296451;
        resIdLh0 = 2131296546;
        resIdLh1 = 2131296731;
        resIdLh2 = 2131296824;
        resIdLh3 = 2131297116;
        resIdLh4 = 2131297240;
        // resIdLh5, 2131297300, is the top of the Lh group, which has no entry 6. Like every
        // suffix-5 L value, it lies below the A5 to Z5 run, which starts at 2131297555.
        resIdLh5 = 2131297300;

        resIdH1 = 2131296763;
        resIdH2 = 2131296902;
        resIdH3 = 2131297212;
        resIdH4 = 2131297270;
        resIdH5 = 2131297562;
        resIdI = 2131296483;
        resIdI0 = 2131296623;

        resIdLi = 2131296452;
        resIdLi0 = 2131296548;
        resIdLi1 = 2131296732;
        resIdLi2 = 2131296826;
        resIdLi3 = 2131297117;
        resIdLi4 = 2131297241;
        resIdLi5 = 2131297306;

        resIdI1 = 2131296764;
        // The suffix-2 letters show the widest spacing here: resIdH2 is 2131296902 and resIdI2 is
        // 2131296991, a difference of 89. Even so, the order from A2 to Z2 only rises.
        resIdI2 = 2131296991;
        resIdI3 = 2131297213;
        resIdI4 = 2131297271;
        resIdI5 = 2131297563;
        resIdJ = 2131296484;
        // resIdJ0 is 2131296637, fourteen above resIdI0 at 2131296623, while resIdA0 to resIdE0
        // step by one.
        resIdJ0 = 2131296637;

        resIdLj = 2131296453;
        resIdLj0 = 2131296555;
        resIdLj1 = 2131296733;
        resIdLj2 = 2131296827;
        resIdLj3 = 2131297167;
        resIdLj4 = 2131297242;
        resIdLj5 = 2131297307;

        resIdJ1 = 2131296765;
        resIdJ2 = 2131296994;
        resIdJ3 = 2131297214;
        resIdJ4 = 2131297272;
        resIdJ5 = 2131297564;
        resIdK = 2131296486;
        resIdK0 = 2131296640;

        resIdLk = 2131296454;
        resIdLk0 = 2131296556;
        resIdLk1 = 2131296734;
        resIdLk2 = 2131296828;
        resIdLk3 = 2131297168;
        resIdLk4 = 2131297243;
        resIdLk5 = 2131297308;

        resIdK1 = 2131296766;
        resIdK2 = 2131296995;
        resIdK3 = 2131297215;
        resIdK4 = 2131297273;
        resIdK5 = 2131297565;
        resIdL = 2131296487;
        // resIdL0, 2131296641, is the letter-L entry and differs from resIdLl0, 2131296557, set
        // just below. Mixing the two names up still compiles but yields a different id.
        resIdL0 = 2131296641;

        resIdLl = 2131296456;
        resIdLl0 = 2131296557;
        resIdLl1 = 2131296736;
        resIdLl2 = 2131296829;
        resIdLl3 = 2131297169;
        resIdLl4 = 2131297244;
        resIdLl5 = 2131297309;

        resIdL1 = 2131296767;
        resIdL2 = 2131297018;
        resIdL3 = 2131297216;
        resIdL4 = 2131297274;
        resIdL5 = 2131297566;
        resIdM = 2131296488;
        resIdM0 = 2131296664;

        resIdLm = 2131296457;
        resIdLm0 = 2131296560;
        resIdLm1 = 2131296737;
        resIdLm2 = 2131296831;
        resIdLm3 = 2131297170;
        resIdLm4 = 2131297245;
        resIdLm5 = 2131297310;

        resIdM1 = 2131296770;
        resIdM2 = 2131297019;
        resIdM3 = 2131297217;
        resIdM4 = 2131297278;
        resIdM5 = 2131297567;
        resIdN = 2131296489;
        // resIdN0, 2131296672, and resIdO0, 2131296673, are adjacent, but resIdM0 at 2131296664 is
        // eight lower.
        resIdN0 = 2131296672;

        resIdLn = 2131296458;
        resIdLn0 = 2131296588;
        resIdLn1 = 2131296738;
        resIdLn2 = 2131296832;
        resIdLn3 = 2131297171;
        resIdLn4 = 2131297246;
        resIdLn5 = 2131297324;

        resIdN1 = 2131296771;
        resIdN2 = 2131297027;
        resIdN3 = 2131297218;
        resIdN4 = 2131297279;
        resIdN5 = 2131297568;
        resIdO = 2131296490;
        resIdO0 = 2131296673;

        resIdLo = 2131296459;
        resIdLo0 = 2131296599;
        resIdLo1 = 2131296740;
        resIdLo2 = 2131296833;
        resIdLo3 = 2131297172;
        // resIdLo4 is 2131297249, three above resIdLn4 at 2131297246, whereas the suffix-4 L
        // values from resIdLa4 at 2131297233 up to resIdLn4 rise by one each.
        resIdLo4 = 2131297249;
        resIdLo5 = 2131297336;

        resIdO1 = 2131296774;
        resIdO2 = 2131297029;
        resIdO3 = 2131297219;
        resIdO4 = 2131297280;
        resIdO5 = 2131297571;
        resIdP = 2131296493;
        resIdP0 = 2131296674;

        resIdLp = 2131296460;
        resIdLp0 = 2131296600;
        resIdLp1 = 2131296741;
        resIdLp2 = 2131296835;
        resIdLp3 = 2131297173;
        resIdLp4 = 2131297250;
        // resIdLp5 jumps to 2131297523 from 2131297336 for resIdLo5, a step of 187. The suffix-5 L
        // values keep rising through resIdLz5 at 2131297554, one below resIdA5.
        resIdLp5 = 2131297523;

        resIdP1 = 2131296775;
        resIdP2 = 2131297036;
        resIdP3 = 2131297220;
        resIdP4 = 2131297281;
        resIdP5 = 2131297572;
        resIdQ = 2131296494;
        resIdQ0 = 2131296675;

        resIdLq = 2131296461;
        resIdLq0 = 2131296601;
        resIdLq1 = 2131296743;
        resIdLq2 = 2131296836;
        resIdLq3 = 2131297175;
        resIdLq4 = 2131297251;
        resIdLq5 = 2131297524;

        resIdQ1 = 2131296776;
        resIdQ2 = 2131297037;
        resIdQ3 = 2131297221;
        resIdQ4 = 2131297282;
        resIdQ5 = 2131297573;
        resIdR = 2131296495;
        resIdR0 = 2131296676;

        resIdLr = 2131296462;
        resIdLr0 = 2131296602;
        resIdLr1 = 2131296744;
        resIdLr2 = 2131296837;
        resIdLr3 = 2131297177;
        resIdLr4 = 2131297252;
        resIdLr5 = 2131297532;

        resIdR1 = 2131296778;
        resIdR2 = 2131297038;
        resIdR3 = 2131297222;
        resIdR4 = 2131297283;
        resIdR5 = 2131297574;
        resIdS = 2131296496;
        resIdS0 = 2131296677;

        resIdLs = 2131296464;
        resIdLs0 = 2131296603;
        resIdLs1 = 2131296745;
        resIdLs2 = 2131296838;
        // resIdLs3 is 2131297197, twenty above resIdLr3 at 2131297177.
        resIdLs3 = 2131297197;
        resIdLs4 = 2131297253;
        resIdLs5 = 2131297541;

        resIdS1 = 2131296779;
        resIdS2 = 2131297044;
        resIdS3 = 2131297223;
        resIdS4 = 2131297284;
        resIdS5 = 2131297575;
        resIdT = 2131296497;
        resIdT0 = 2131296678;

        resIdLt = 2131296465;
        resIdLt0 = 2131296604;
        resIdLt1 = 2131296747;
        resIdLt2 = 2131296839;
        resIdLt3 = 2131297198;
        resIdLt4 = 2131297254;
        resIdLt5 = 2131297542;

        resIdT1 = 2131296780;
        resIdT2 = 2131297046;
        resIdT3 = 2131297224;
        resIdT4 = 2131297285;
        resIdT5 = 2131297576;
        resIdU = 2131296498;
        // resIdU0 at 2131296712 is 34 above resIdT0 at 2131296678, the largest step between
        // neighbouring suffix-0 letters.
        resIdU0 = 2131296712;

        resIdLu = 2131296466;
        resIdLu0 = 2131296605;
        resIdLu1 = 2131296748;
        resIdLu2 = 2131296840;
        resIdLu3 = 2131297199;
        resIdLu4 = 2131297255;
        resIdLu5 = 2131297543;

        resIdU1 = 2131296781;
        resIdU2 = 2131297053;
        resIdU3 = 2131297225;
        resIdU4 = 2131297286;
        // resIdU5 is 2131297578 after resIdT5 at 2131297576, skipping 2131297577. The A5 to Z5 run
        // has other holes too, such as 2131297569 and 2131297570 between resIdN5 and resIdO5.
        resIdU5 = 2131297578;
        resIdV = 2131296499;
        resIdV0 = 2131296716;

        resIdLv = 2131296469;
        resIdLv0 = 2131296606;
        resIdLv1 = 2131296749;
        resIdLv2 = 2131296841;
        resIdLv3 = 2131297200;
        resIdLv4 = 2131297256;
        resIdLv5 = 2131297544;

        resIdV1 = 2131296782;
        resIdV2 = 2131297054;
        // resIdV3 is 2131297227, two above resIdU3 at 2131297225, while most suffix-3 neighbours
        // from resIdA3 (2131297205) to resIdZ3 (2131297232) differ by one.
        resIdV3 = 2131297227;
        resIdV4 = 2131297287;
        resIdV5 = 2131297579;
        resIdW = 2131296500;
        resIdW0 = 2131296717;

        resIdLw = 2131296470;
        resIdLw0 = 2131296607;
        resIdLw1 = 2131296750;
        resIdLw2 = 2131296842;
        resIdLw3 = 2131297201;
        resIdLw4 = 2131297257;
        resIdLw5 = 2131297546;

        resIdW1 = 2131296783;
        resIdW2 = 2131297055;
        resIdW3 = 2131297228;
        resIdW4 = 2131297288;
        resIdW5 = 2131297580;
        resIdX = 2131296501;
        resIdX0 = 2131296718;

        resIdLx = 2131296471;
        resIdLx0 = 2131296608;
        resIdLx1 = 2131296751;
        resIdLx2 = 2131296843;
        resIdLx3 = 2131297202;
        resIdLx4 = 2131297258;
        resIdLx5 = 2131297548;

        resIdX1 = 2131296784;
        resIdX2 = 2131297056;
        resIdX3 = 2131297229;
        resIdX4 = 2131297289;
        resIdX5 = 2131297581;
        resIdY = 2131296502;
        resIdY0 = 2131296719;

        resIdLy = 2131296472;
        resIdLy0 = 2131296609;
        resIdLy1 = 2131296752;
        resIdLy2 = 2131296846;
        resIdLy3 = 2131297203;
        resIdLy4 = 2131297259;
        resIdLy5 = 2131297551;

        resIdY1 = 2131296785;
        resIdY2 = 2131297057;
        resIdY3 = 2131297230;
        resIdY4 = 2131297290;
        resIdY5 = 2131297582;
        resIdZ = 2131296503;
        resIdZ0 = 2131296723;

        resIdLz = 2131296474;
        resIdLz0 = 2131296610;
        resIdLz1 = 2131296753;
        resIdLz2 = 2131296848;
        resIdLz3 = 2131297204;
        resIdLz4 = 2131297260;
        resIdLz5 = 2131297554;

        // resIdZ1, 2131296788, closes the suffix-1 letters and stays below resIdLa2 at 2131296815,
        // keeping the block order that holds across the whole initializer.
        resIdZ1 = 2131296788;
        resIdZ2 = 2131297058;
        resIdZ3 = 2131297232;
        resIdZ4 = 2131297291;
        // resIdZ5, 2131297583, is the last literal assigned. The only larger literals are the La6
        // to Lg6 entries, from 2131297584 to 2131297599, set earlier in the block.
        resIdZ5 = 2131297583;

        // The view ids the binding classes read by name, set from R.id.
        actionSection = R.id.actionSection;
        // Unlike the literals above, these values are read from R.id, so they follow whatever ids
        // the resource build assigns. They are still not compile-time constants here, because the
        // fields they land in are blank finals.
        arrow = R.id.arrow;
        badge = R.id.badge;
        bottomDivider = R.id.bottomDivider;
        button = R.id.button;
        buttonRowButton = R.id.buttonRowButton;
        buttonRowFirstText = R.id.buttonRowFirstText;
        buttonRowImage = R.id.buttonRowImage;
        buttonRowSecondText = R.id.buttonRowSecondText;
        caption = R.id.caption;
        cardItemFirstImage = R.id.cardItemFirstImage;
        cardItemFirstText = R.id.cardItemFirstText;
        cardItemSecondImage = R.id.cardItemSecondImage;
        cardItemSecondText = R.id.cardItemSecondText;
        container = R.id.container;
        content = R.id.content;
        divider = R.id.divider;
        fab = R.id.fab;
        // The filterPanel assignments copy the same ordinal series as their declarations; one
        // missing R.id entry in that series is enough to make this class fail to compile.
        filterPanelEighthText = R.id.filterPanelEighthText;
        filterPanelEighthView = R.id.filterPanelEighthView;
        filterPanelFifthGroup = R.id.filterPanelFifthGroup;
        filterPanelFifthText = R.id.filterPanelFifthText;
        filterPanelFifthView = R.id.filterPanelFifthView;
        filterPanelFirstGroup = R.id.filterPanelFirstGroup;
        filterPanelFirstInput = R.id.filterPanelFirstInput;
        filterPanelFirstSection = R.id.filterPanelFirstSection;
        filterPanelFirstSwitch = R.id.filterPanelFirstSwitch;
        filterPanelFirstText = R.id.filterPanelFirstText;
        filterPanelFirstView = R.id.filterPanelFirstView;
        filterPanelFourthGroup = R.id.filterPanelFourthGroup;
        filterPanelFourthText = R.id.filterPanelFourthText;
        filterPanelFourthView = R.id.filterPanelFourthView;
        filterPanelFrameLayout = R.id.filterPanelFrameLayout;
        filterPanelNinthText = R.id.filterPanelNinthText;
        filterPanelNinthView = R.id.filterPanelNinthView;
        filterPanelSecondGroup = R.id.filterPanelSecondGroup;
        filterPanelSecondInput = R.id.filterPanelSecondInput;
        filterPanelSecondSection = R.id.filterPanelSecondSection;
        filterPanelSecondSwitch = R.id.filterPanelSecondSwitch;
        filterPanelSecondText = R.id.filterPanelSecondText;
        filterPanelSecondView = R.id.filterPanelSecondView;
        filterPanelSeventhText = R.id.filterPanelSeventhText;
        filterPanelSeventhView = R.id.filterPanelSeventhView;
        filterPanelSixthText = R.id.filterPanelSixthText;
        filterPanelSixthView = R.id.filterPanelSixthView;
        filterPanelSlider = R.id.filterPanelSlider;
        filterPanelThirdGroup = R.id.filterPanelThirdGroup;
        filterPanelThirdText = R.id.filterPanelThirdText;
        filterPanelThirdView = R.id.filterPanelThirdView;
        firstSection = R.id.firstSection;
        footer = R.id.footer;
        footerSection = R.id.footerSection;
        icon = R.id.icon;
        image = R.id.image;
        itemDivider = R.id.itemDivider;
        itemLabel = R.id.itemLabel;
        label = R.id.label;
        labelIcon = R.id.labelIcon;
        list = R.id.list;
        listSubtitle = R.id.listSubtitle;
        listTitle = R.id.listTitle;
        pager = R.id.pager;
        panel = R.id.panel;
        panelButton = R.id.panelButton;
        progress = R.id.progress;
        progressBadge = R.id.progressBadge;
        progressImage = R.id.progressImage;
        refreshListFrameLayout = R.id.refreshListFrameLayout;
        refreshListLinearLayout = R.id.refreshListLinearLayout;
        refreshListRecyclerView = R.id.refreshListRecyclerView;
        refreshListSwipeRefreshLayout = R.id.refreshListSwipeRefreshLayout;
        searchScreenButtonRow = R.id.searchScreenButtonRow;
        searchScreenEditText = R.id.searchScreenEditText;
        searchScreenFirstIcon = R.id.searchScreenFirstIcon;
        searchScreenLinearLayout = R.id.searchScreenLinearLayout;
        searchScreenRecyclerView = R.id.searchScreenRecyclerView;
        searchScreenRelativeLayout = R.id.searchScreenRelativeLayout;
        searchScreenSecondIcon = R.id.searchScreenSecondIcon;
        searchScreenThirdIcon = R.id.searchScreenThirdIcon;
        searchScreenToolbar = R.id.searchScreenToolbar;
        secondSection = R.id.secondSection;
        spacer = R.id.spacer;
        star = R.id.star;
        subtitle = R.id.subtitle;
        summarySection = R.id.summarySection;
        tabs = R.id.tabs;
        text = R.id.text;
        thirdSection = R.id.thirdSection;
        thumbnail = R.id.thumbnail;
        tileGridFirstText = R.id.tileGridFirstText;
        tileGridImageGrid = R.id.tileGridImageGrid;
        tileGridImagePairText = R.id.tileGridImagePairText;
        tileGridSecondText = R.id.tileGridSecondText;
        tileGridTileLayout = R.id.tileGridTileLayout;
        title = R.id.title;
        tripleIconFirstIcon = R.id.tripleIconFirstIcon;
        tripleIconSecondIcon = R.id.tripleIconSecondIcon;
        tripleIconThirdIcon = R.id.tripleIconThirdIcon;
        // The value copies keep the text order of the declarations; since none of these lines
        // reads a field of this class, the order has no effect on the results.
        value1 = R.id.value1;
        value10 = R.id.value10;
        value11 = R.id.value11;
        value12 = R.id.value12;
        value13 = R.id.value13;
        value2 = R.id.value2;
        value3 = R.id.value3;
        value4 = R.id.value4;
        value5 = R.id.value5;
        value6 = R.id.value6;
        value7 = R.id.value7;
        value8 = R.id.value8;
        // After this last copy every blank final in the class has been assigned, which the
        // compiler checks when it builds the class; once the block ends, reads of any field see
        // its final value.
        value9 = R.id.value9;
    }
}
