/*
 * Supplies two families of public constants for reading styled attributes: int positions named ID_
 * and int arrays of attribute ids named IDS_. A position only has meaning next to the array it was
 * numbered against. Equal values in different runs, such as ID_A3 and ID_D both holding 0, carry
 * no link between them. The class has no methods and no state beyond these fields, so there is no
 * call order to keep. Every field is set once, when the class is initialized.
 */
package resources;

/**
 * Attribute index constants and attribute id arrays used when reading styled attributes.
 */
public final class ResourceIds {
    /**
     * Positions ending in 0 run as one sequence that starts at ID_d0: ID_d0 through ID_z0 take 0
     * through 22, ID_A0 carries on at 23, ID_B0 through ID_O0 reach 37, and ID_P0 through ID_R0
     * take 39 through 41. ID_T0 through ID_Z0 form a separate run from 0. These are compile-time
     * int constants, so Java inlines each value into every class that reads it, and a changed
     * value reaches those callers only after they are recompiled.
     */
    public static final int ID_A0 = 23;
    /**
     * Positions ending in 2 from ID_A2 through ID_K2 step by one from 6 to 16, then ID_L2 and
     * ID_M2 take 19 and 20. As a worked case, ID_C2 is 8, which selects the ninth element of the
     * array it pairs with, because positions count from 0.
     */
    public static final int ID_A2 = 6;
    /**
     * ID_A3, ID_B3 and ID_C3 take 0, 1 and 2. Several other suffix-3 runs also restart at 0
     * (ID_F3, ID_W3, ID_b3, ID_n3, ID_q3, ID_t3, ID_w3), so two suffix-3 names with the same value
     * select the same element only when used with the same array.
     */
    public static final int ID_A3 = 0;
    /**
     * ID_A4 stands alone at 7, and ID_V4 further down also holds 7. Each is a separate literal and
     * neither is derived from the other, so changing one leaves the other as it was.
     */
    public static final int ID_A4 = 7;
    /**
     * Suffix-5 values overlap between runs. ID_A5 is 12 and ID_B5 is 14, while ID_G5 through ID_Z5
     * count 1 through 20 and ID_a5 through ID_n5 count 12 through 25. As a result ID_A5, ID_R5 and
     * ID_a5 all hold 12.
     */
    public static final int ID_A5 = 12;
    /**
     * Positions ending in 6 form one sequence across letter cases: ID_a6 through ID_z6 take 21
     * through 46, ID_A6 through ID_F6 continue with 47 through 52, and ID_G6 through ID_N6 take 55
     * through 62, the highest value in the class. For ID_N6 at 62 to select an element, the array
     * it pairs with must hold at least 63 entries.
     */
    public static final int ID_A6 = 47;

    public static final int ID_B0 = 24;
    /**
     * ID_B1 through ID_N1 count 0 through 12, then ID_O1 and ID_P1 take 15 and 16. The other
     * suffix-1 names form short runs that restart at 0, such as ID_R1, ID_T1 with ID_U1, and ID_c1
     * with ID_d1.
     */
    public static final int ID_B1 = 0;
    public static final int ID_B2 = 7;
    public static final int ID_B3 = 1;
    public static final int ID_B5 = 14;
    public static final int ID_B6 = 48;

    public static final int ID_C0 = 25;
    public static final int ID_C1 = 1;
    public static final int ID_C2 = 8;
    public static final int ID_C3 = 2;
    public static final int ID_C6 = 49;

    /**
     * Names made of a bare letter form runs of consecutive positions: ID_D through ID_J hold 0
     * through 6, so ID_G at 3 selects the fourth element. The same values appear again in the runs
     * that start at ID_O and ID_l, which are numbered separately.
     */
    public static final int ID_D = 0;
    public static final int ID_D0 = 26;
    public static final int ID_D1 = 2;
    public static final int ID_D2 = 9;
    /**
     * ID_D5 and ID_F5 both hold 0, as ID_D does. Each selects the first element of whatever array
     * it is used with, and sharing a value does not make these names interchangeable across
     * arrays.
     */
    public static final int ID_D5 = 0;
    public static final int ID_D6 = 50;

    public static final int ID_E = 1;
    public static final int ID_E0 = 27;
    public static final int ID_E1 = 3;
    public static final int ID_E2 = 10;
    public static final int ID_E6 = 51;

    public static final int ID_F = 2;
    public static final int ID_F0 = 28;
    public static final int ID_F1 = 4;
    public static final int ID_F2 = 11;
    public static final int ID_F3 = 0;
    public static final int ID_F5 = 0;
    public static final int ID_F6 = 52;

    public static final int ID_G = 3;
    public static final int ID_G0 = 29;
    public static final int ID_G1 = 5;
    public static final int ID_G2 = 12;
    public static final int ID_G5 = 1;
    public static final int ID_G6 = 55;

    public static final int ID_H = 4;
    public static final int ID_H0 = 30;
    public static final int ID_H1 = 6;
    public static final int ID_H2 = 13;
    public static final int ID_H5 = 2;
    public static final int ID_H6 = 56;

    public static final int ID_I = 5;
    public static final int ID_I0 = 31;
    public static final int ID_I1 = 7;
    public static final int ID_I2 = 14;
    /**
     * ID_I4 holds 0 on its own, and ID_K4, ID_L4 and ID_M4 open another run at 0, 1 and 2.
     */
    public static final int ID_I4 = 0;
    public static final int ID_I5 = 3;
    public static final int ID_I6 = 57;

    public static final int ID_J = 6;
    public static final int ID_J0 = 32;
    public static final int ID_J1 = 8;
    public static final int ID_J2 = 15;
    public static final int ID_J5 = 4;
    public static final int ID_J6 = 58;

    public static final int ID_K0 = 33;
    public static final int ID_K1 = 9;
    public static final int ID_K2 = 16;
    public static final int ID_K4 = 0;
    public static final int ID_K5 = 5;
    public static final int ID_K6 = 59;

    public static final int ID_L0 = 34;
    public static final int ID_L1 = 10;
    public static final int ID_L2 = 19;
    public static final int ID_L4 = 1;
    public static final int ID_L5 = 6;
    public static final int ID_L6 = 60;

    public static final int ID_M0 = 35;
    public static final int ID_M1 = 11;
    public static final int ID_M2 = 20;
    public static final int ID_M4 = 2;
    public static final int ID_M5 = 7;
    public static final int ID_M6 = 61;

    public static final int ID_N0 = 36;
    public static final int ID_N1 = 12;
    public static final int ID_N5 = 8;
    public static final int ID_N6 = 62;

    /**
     * ID_O through ID_Z hold 0 through 11 in letter order, each one more than the one before. ID_S
     * at 4 selects the fifth element, the same number ID_H holds in the run from ID_D.
     */
    public static final int ID_O = 0;
    public static final int ID_O0 = 37;
    public static final int ID_O1 = 15;
    /**
     * Suffix-2 runs restart here: ID_O2, ID_P2 and ID_Q2 hold 0, 1 and 2, ID_S2 is 1, ID_T2
     * through ID_V2 hold 2 through 4, and ID_W2 through ID_Z2 hold 6 through 9. The value 2 is
     * therefore held by ID_Q2, ID_T2, ID_a2 and ID_w2 alike.
     */
    public static final int ID_O2 = 0;
    public static final int ID_O4 = 0;
    public static final int ID_O5 = 9;

    public static final int ID_P = 1;
    public static final int ID_P0 = 39;
    public static final int ID_P1 = 16;
    public static final int ID_P2 = 1;
    public static final int ID_P4 = 1;
    public static final int ID_P5 = 10;
    /**
     * ID_P6 restarts suffix 6 at 0, with ID_Q6 and ID_R6 at 1 and 2. This run is apart from the
     * sequence that climbs from ID_a6 at 21 to ID_N6 at 62.
     */
    public static final int ID_P6 = 0;

    public static final int ID_Q = 2;
    public static final int ID_Q0 = 40;
    public static final int ID_Q2 = 2;
    public static final int ID_Q4 = 2;
    public static final int ID_Q5 = 11;
    public static final int ID_Q6 = 1;

    public static final int ID_R = 3;
    public static final int ID_R0 = 41;
    public static final int ID_R1 = 0;
    /**
     * ID_O4 through ID_Z4 count 0 through 11 in the same pattern as the bare-letter run from ID_O,
     * so ID_R4 and ID_R both hold 3.
     */
    public static final int ID_R4 = 3;
    public static final int ID_R5 = 12;
    public static final int ID_R6 = 2;

    public static final int ID_S = 4;
    public static final int ID_S2 = 1;
    public static final int ID_S4 = 4;
    public static final int ID_S5 = 13;

    public static final int ID_T = 5;
    /**
     * ID_T0 through ID_Z0 hold 0 through 6, a run separate from the one that starts at ID_d0.
     * ID_T0 and ID_d0 both hold 0.
     */
    public static final int ID_T0 = 0;
    public static final int ID_T1 = 0;
    public static final int ID_T2 = 2;
    public static final int ID_T4 = 5;
    public static final int ID_T5 = 14;

    public static final int ID_U = 6;
    public static final int ID_U0 = 1;
    public static final int ID_U1 = 1;
    public static final int ID_U2 = 3;
    public static final int ID_U4 = 6;
    public static final int ID_U5 = 15;

    public static final int ID_V = 7;
    public static final int ID_V0 = 2;
    public static final int ID_V2 = 4;
    public static final int ID_V4 = 7;
    public static final int ID_V5 = 16;

    public static final int ID_W = 8;
    public static final int ID_W0 = 3;
    public static final int ID_W2 = 6;
    public static final int ID_W3 = 0;
    public static final int ID_W4 = 8;
    public static final int ID_W5 = 17;

    public static final int ID_X = 9;
    public static final int ID_X0 = 4;
    public static final int ID_X2 = 7;
    public static final int ID_X4 = 9;
    public static final int ID_X5 = 18;

    public static final int ID_Y = 10;
    public static final int ID_Y0 = 5;
    public static final int ID_Y1 = 0;
    public static final int ID_Y2 = 8;
    public static final int ID_Y4 = 10;
    public static final int ID_Y5 = 19;

    public static final int ID_Z = 11;
    public static final int ID_Z0 = 6;
    public static final int ID_Z1 = 1;
    public static final int ID_Z2 = 9;
    public static final int ID_Z4 = 11;
    public static final int ID_Z5 = 20;

    /**
     * ID_a2 holds 2, the same as ID_Q2 and ID_T2. ID_a5 and ID_a6 take their places in the
     * suffix-5 and suffix-6 sequences at 12 and 21.
     */
    public static final int ID_a2 = 2;
    public static final int ID_a5 = 12;
    public static final int ID_a6 = 21;

    /**
     * ID_b3 through ID_k3 count 0 through 9, the longest suffix-3 run. For ID_k3 at 9 to be in
     * range, its array needs at least ten elements.
     */
    public static final int ID_b3 = 0;
    public static final int ID_b5 = 13;
    public static final int ID_b6 = 22;

    public static final int ID_c1 = 0;
    public static final int ID_c3 = 1;
    public static final int ID_c4 = 0;
    public static final int ID_c5 = 14;
    public static final int ID_c6 = 23;

    /**
     * ID_d0 opens the suffix-0 sequence at 0, and each lower-case letter through ID_z0 adds one.
     * The run ends at 22, just before ID_A0 at 23.
     */
    public static final int ID_d0 = 0;
    public static final int ID_d1 = 1;
    public static final int ID_d3 = 2;
    public static final int ID_d5 = 15;
    public static final int ID_d6 = 24;

    public static final int ID_e0 = 1;
    public static final int ID_e3 = 3;
    public static final int ID_e5 = 16;
    public static final int ID_e6 = 25;

    public static final int ID_f0 = 2;
    public static final int ID_f1 = 0;
    public static final int ID_f3 = 4;
    /**
     * ID_c4 holds 0 alone. ID_f4 through ID_o4 count 0 through 9, and ID_t4 through ID_z4 count 0
     * through 6.
     */
    public static final int ID_f4 = 0;
    public static final int ID_f5 = 17;
    public static final int ID_f6 = 26;

    public static final int ID_g0 = 3;
    public static final int ID_g1 = 1;
    public static final int ID_g3 = 5;
    public static final int ID_g4 = 1;
    public static final int ID_g5 = 18;
    public static final int ID_g6 = 27;

    public static final int ID_h0 = 4;
    public static final int ID_h1 = 2;
    public static final int ID_h3 = 6;
    public static final int ID_h4 = 2;
    public static final int ID_h5 = 19;
    public static final int ID_h6 = 28;

    public static final int ID_i0 = 5;
    public static final int ID_i3 = 7;
    public static final int ID_i4 = 3;
    public static final int ID_i5 = 20;
    public static final int ID_i6 = 29;

    public static final int ID_j0 = 6;
    public static final int ID_j3 = 8;
    public static final int ID_j4 = 4;
    public static final int ID_j5 = 21;
    public static final int ID_j6 = 30;

    public static final int ID_k0 = 7;
    public static final int ID_k1 = 0;
    public static final int ID_k3 = 9;
    public static final int ID_k4 = 5;
    public static final int ID_k5 = 22;
    public static final int ID_k6 = 31;

    /**
     * ID_l through ID_s hold 0 through 7, the lower-case bare-letter run. ID_s at 7 selects the
     * eighth element.
     */
    public static final int ID_l = 0;
    public static final int ID_l0 = 8;
    public static final int ID_l1 = 1;
    public static final int ID_l4 = 6;
    public static final int ID_l5 = 23;
    public static final int ID_l6 = 32;

    public static final int ID_m = 1;
    public static final int ID_m0 = 9;
    public static final int ID_m4 = 7;
    public static final int ID_m5 = 24;
    public static final int ID_m6 = 33;

    public static final int ID_n = 2;
    public static final int ID_n0 = 10;
    /**
     * ID_n3 and ID_o3 hold 0 and 1. The pairs ID_q3 with ID_r3 and ID_t3 with ID_u3, and the run
     * ID_w3 through ID_y3, each restart at 0, so their values repeat those of ID_A3 through ID_C3.
     */
    public static final int ID_n3 = 0;
    public static final int ID_n4 = 8;
    public static final int ID_n5 = 25;
    public static final int ID_n6 = 34;

    public static final int ID_o = 3;
    public static final int ID_o0 = 11;
    public static final int ID_o3 = 1;
    public static final int ID_o4 = 9;
    public static final int ID_o6 = 35;

    public static final int ID_p = 4;
    public static final int ID_p0 = 12;
    /**
     * ID_p5 through ID_z5 count 0 through 10, a third suffix-5 run whose values overlap the run
     * from ID_D5. For example, ID_y5 and ID_O5 both hold 9.
     */
    public static final int ID_p5 = 0;
    public static final int ID_p6 = 36;

    public static final int ID_q = 5;
    public static final int ID_q0 = 13;
    public static final int ID_q3 = 0;
    public static final int ID_q5 = 1;
    public static final int ID_q6 = 37;

    public static final int ID_r = 6;
    public static final int ID_r0 = 14;
    public static final int ID_r3 = 1;
    public static final int ID_r5 = 2;
    public static final int ID_r6 = 38;

    public static final int ID_s = 7;
    public static final int ID_s0 = 15;
    /**
     * ID_s2 and ID_u2 both hold 0. From ID_u2, suffix 2 counts up to ID_z2 at 5.
     */
    public static final int ID_s2 = 0;
    public static final int ID_s5 = 3;
    public static final int ID_s6 = 39;

    public static final int ID_t0 = 16;
    public static final int ID_t3 = 0;
    public static final int ID_t4 = 0;
    public static final int ID_t5 = 4;
    public static final int ID_t6 = 40;

    public static final int ID_u0 = 17;
    public static final int ID_u2 = 0;
    public static final int ID_u3 = 1;
    public static final int ID_u4 = 1;
    public static final int ID_u5 = 5;
    public static final int ID_u6 = 41;

    /**
     * ID_v and ID_w hold 0 and 1, a two-entry run that repeats the first values of the runs from
     * ID_D, ID_O and ID_l.
     */
    public static final int ID_v = 0;
    public static final int ID_v0 = 18;
    public static final int ID_v2 = 1;
    public static final int ID_v4 = 2;
    public static final int ID_v5 = 6;
    public static final int ID_v6 = 42;

    public static final int ID_w = 1;
    public static final int ID_w0 = 19;
    public static final int ID_w2 = 2;
    public static final int ID_w3 = 0;
    public static final int ID_w4 = 3;
    public static final int ID_w5 = 7;
    public static final int ID_w6 = 43;

    public static final int ID_x0 = 20;
    public static final int ID_x2 = 3;
    public static final int ID_x3 = 1;
    public static final int ID_x4 = 4;
    public static final int ID_x5 = 8;
    public static final int ID_x6 = 44;

    public static final int ID_y0 = 21;
    public static final int ID_y1 = 0;
    public static final int ID_y2 = 4;
    public static final int ID_y3 = 2;
    public static final int ID_y4 = 5;
    public static final int ID_y5 = 9;
    public static final int ID_y6 = 45;

    public static final int ID_z0 = 22;
    public static final int ID_z1 = 1;
    public static final int ID_z2 = 5;
    public static final int ID_z4 = 6;
    public static final int ID_z5 = 10;
    public static final int ID_z6 = 46;

    /**
     * Each IDS_ field is a final reference to a mutable array. final only stops the field from
     * being reassigned, so writing an element anywhere changes it for every reader in the same
     * class loader. This array has 29 elements, so only positions 0 through 28 are in range. Its
     * values climb from 2130968661 to 2130969611, all below Integer.MAX_VALUE (2147483647), so
     * they fit in an int without wrapping.
     */
    public static final int[] IDS_a = new int[] { 2130968661, 2130968668, 2130968669, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878,
            2130968879, 2130968917, 2130968941, 2130968942, 2130968973, 2130969070, 2130969077, 2130969083,
            2130969084, 2130969087, 2130969102, 2130969125, 2130969248, 2130969318, 2130969368, 2130969387,
            2130969388, 2130969497, 2130969500, 2130969601, 2130969611 };
    /**
     * Holds one id, 16842931, which is also element 0 of IDS_t1 and of IDS_m2. The three are
     * separate array objects, so == between any two of them is false even where their contents
     * match.
     */
    public static final int[] IDS_b = new int[] { 16842931 };
    /**
     * Holds one id, which is also element 0 of IDS_b0.
     */
    public static final int[] IDS_c = new int[] { 16843071 };
    /**
     * Has length 0, so indexing it at any position, even 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] IDS_d = new int[] {  };
    /**
     * Six ids in ascending order. The first two, 2130968661 and 2130968668, are also the first two
     * of IDS_a, but from position 2 on the lists differ: here 2130968833, in IDS_a 2130968669.
     */
    public static final int[] IDS_e = new int[] { 2130968661, 2130968668, 2130968833, 2130969070, 2130969500, 2130969611 };
    public static final int[] IDS_f = new int[] { 2130968997, 2130969108 };
    /**
     * Eight ascending ids, the smaller 16842994 first. Position i selects element i, so inserting
     * an id shifts every later element, and every name meant for it, by one.
     */
    public static final int[] IDS_g = new int[] { 16842994, 2130968720, 2130968721, 2130969237, 2130969238, 2130969313, 2130969454, 2130969457 };
    /**
     * Holds the same six values in the same order as IDS_D4, yet it is a separate object.
     * Arrays.equals returns true for the pair while == returns false, and writing into one does
     * not alter the other.
     */
    public static final int[] IDS_h = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public static final int[] IDS_i = new int[] { 16842960, 16843161 };
    public static final int[] IDS_j = new int[] { 16843161, 16843849, 16843850, 16843851 };
    public static final int[] IDS_k = new int[] { 16842964, 16843919, 16844096, 2130968973, 2130968998, 2130969227, 2130969228, 2130969490 };
    public static final int[] IDS_t = new int[] { 2130969484, 2130969485, 2130969487, 2130969488 };
    public static final int[] IDS_u = new int[] { 2130969222, 2130969223 };
    public static final int[] IDS_x = new int[] { 16843033, 2130969475, 2130969599, 2130969600 };
    public static final int[] IDS_y = new int[] { 16843074, 2130969594, 2130969595, 2130969596 };
    public static final int[] IDS_z = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    public static final int[] IDS_A = new int[] { 16842804, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968955, 2130968956,
            2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 2130969025, 2130969050,
            2130969059, 2130969149, 2130969230, 2130969547, 2130969575 };
    /**
     * Holds 127 elements, so in-range positions are 0 through 126. The two smaller ids 16842839
     * and 16842926 come first and the rest ascend. An id added in the middle moves every later
     * element up by one.
     */
    public static final int[] IDS_B = new int[] { 16842839, 16842926, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968599,
            2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
            2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615,
            2130968616, 2130968617, 2130968621, 2130968632, 2130968633, 2130968634, 2130968635, 2130968654,
            2130968692, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968723, 2130968724,
            2130968787, 2130968796, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846,
            2130968847, 2130968854, 2130968855, 2130968862, 2130968889, 2130968932, 2130968937, 2130968938,
            2130968946, 2130968948, 2130968965, 2130968966, 2130968969, 2130968970, 2130968972, 2130969083,
            2130969099, 2130969233, 2130969234, 2130969235, 2130969236, 2130969239, 2130969240, 2130969241,
            2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969344, 2130969345,
            2130969346, 2130969367, 2130969369, 2130969392, 2130969400, 2130969401, 2130969402, 2130969428,
            2130969431, 2130969433, 2130969434, 2130969471, 2130969472, 2130969512, 2130969558, 2130969560,
            2130969561, 2130969562, 2130969564, 2130969565, 2130969566, 2130969567, 2130969570, 2130969571,
            2130969614, 2130969615, 2130969616, 2130969617, 2130969664, 2130969675, 2130969676, 2130969677,
            2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684 };
    public static final int[] IDS_C = new int[] { 2130968662, 2130968672, 2130968674, 2130969085, 2130969281, 2130969323, 2130969663 };
    public static final int[] IDS_K = new int[] { 16843065, 2130969075, 2130969103, 2130969292, 2130969443, 2130969445, 2130969625, 2130969628,
            2130969630 };
    public static final int[] IDS_L = new int[] { 2130968670, 2130968973, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969078,
            2130969336, 2130969338, 2130969339 };
    public static final int[] IDS_M = new int[] { 2130968670, 2130968973, 2130969117, 2130969120, 2130969122, 2130969123, 2130969126, 2130969138,
            2130969139, 2130969140, 2130969148, 2130969289 };
    public static final int[] IDS_N = new int[] { 16843840, 2130968670, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968687,
            2130968688, 2130968689, 2130969065, 2130969437, 2130969440 };
    /**
     * Single id, so 0 is the only in-range position.
     */
    public static final int[] IDS_a0 = new int[] { 2130968641 };
    public static final int[] IDS_b0 = new int[] { 16843071, 16843072, 2130968729, 2130968730, 2130968731, 2130968733, 2130968734, 2130968735,
            2130968880, 2130968881, 2130968883, 2130968884, 2130968886 };
    /**
     * Forty-two ascending ids, the first seven smaller than the rest. The pair 2130969437 and
     * 2130969440 near its end makes up the whole of IDS_s3.
     */
    public static final int[] IDS_c0 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968790, 2130968791,
            2130968794, 2130968795, 2130968797, 2130968798, 2130968799, 2130968801, 2130968802, 2130968803,
            2130968804, 2130968805, 2130968806, 2130968807, 2130968812, 2130968813, 2130968814, 2130968816,
            2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968987,
            2130969076, 2130969088, 2130969093, 2130969410, 2130969437, 2130969440, 2130969450, 2130969572,
            2130969576 };
    public static final int[] IDS_S0 = new int[] { 2130968789, 2130968808, 2130968809, 2130968810, 2130969435, 2130969458, 2130969460 };
    public static final int[] IDS_a1 = new int[] { 2130969104, 2130969106, 2130969107 };
    public static final int[] IDS_b1 = new int[] { 2130968822, 2130968825 };
    public static final int[] IDS_e1 = new int[] { 2130968823, 2130969273, 2130969436 };
    public static final int[] IDS_i1 = new int[] { 2130968837, 2130968838, 2130968887, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004,
            2130969005, 2130969006, 2130969285, 2130969423, 2130969425, 2130969491, 2130969601, 2130969602,
            2130969613 };
    public static final int[] IDS_j1 = new int[] { 2130969158, 2130969159 };
    public static final int[] IDS_m1 = new int[] { 16843173, 16843551, 2130968642 };
    public static final int[] IDS_n1 = new int[] { 16843015, 2130968718, 2130968725, 2130968726 };
    public static final int[] IDS_o1 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968645, 2130968676,
            2130968677, 2130968678, 2130968785, 2130968869, 2130968870, 2130968953, 2130969030, 2130969031,
            2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039,
            2130969040, 2130969041, 2130969042, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048,
            2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
            2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
            2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969203, 2130969204, 2130969208, 2130969209, 2130969210, 2130969211,
            2130969212, 2130969213, 2130969307, 2130969308, 2130969352, 2130969361, 2130969634, 2130969636,
            2130969666 };
    public static final int[] IDS_p1 = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968676, 2130968677, 2130968678, 2130968785,
            2130968866, 2130968869, 2130968870, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034,
            2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042,
            2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969151, 2130969160, 2130969161,
            2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
            2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
            2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
            2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
            2130969203, 2130969204, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969220 };
    public static final int[] IDS_q1 = new int[] { 2130968872, 2130969365 };
    /**
     * Shares its first 13 ids with IDS_o1, then inserts 16843189 and 16843190 after 16843072, so
     * later shared ids sit two positions further along here. From 2130968931 on, which IDS_o1
     * lacks, the gap grows to three.
     */
    public static final int[] IDS_r1 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968645, 2130968676, 2130968677, 2130968678, 2130968785, 2130968869, 2130968870, 2130968931,
            2130968953, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
            2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969044, 2130969045,
            2130969046, 2130969047, 2130969048, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
            2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172,
            2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969203, 2130969204, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969307, 2130969308, 2130969352,
            2130969361, 2130969634, 2130969636 };
    public static final int[] IDS_s1 = new int[] { 2130969145, 2130969489 };
    public static final int[] IDS_t1 = new int[] { 16842931, 2130969155, 2130969156, 2130969157, 2130969202, 2130969214, 2130969215 };
    public static final int[] IDS_u1 = new int[] { 2130968653, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968918,
            2130968919 };
    public static final int[] IDS_v1 = new int[] { 2130968650, 2130968651, 2130968675, 2130968840, 2130968959, 2130969064, 2130969470, 2130969579 };
    public static final int[] IDS_w1 = new int[] { 2130968836, 2130968973, 2130969007, 2130969076, 2130969450, 2130969456 };
    public static final int[] IDS_x1 = new int[] { 2130968679, 2130968680 };
    public static final int[] IDS_A1 = new int[] { 16842766, 2130968670, 2130968671, 2130968691, 2130968973, 2130968987, 2130969014, 2130969015,
            2130969076, 2130969086, 2130969283, 2130969384, 2130969410, 2130969437, 2130969440, 2130969450,
            2130969659 };
    /**
     * Single id equal to element 0 of IDS_x1, which holds one more id after it.
     */
    public static final int[] IDS_Q1 = new int[] { 2130968679 };
    public static final int[] IDS_S1 = new int[] { 2130969134, 2130969231 };
    public static final int[] IDS_V1 = new int[] { 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057 };
    public static final int[] IDS_W1 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969049, 2130969058, 2130969059, 2130969060,
            2130969641 };
    public static final int[] IDS_X1 = new int[] { 16843017, 16843264, 2130969061 };
    public static final int[] IDS_b2 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051 };
    public static final int[] IDS_c2 = new int[] { 16843173, 16844052 };
    public static final int[] IDS_d2 = new int[] { 2130968644, 2130968712, 2130968888, 2130968908, 2130969334, 2130969411, 2130969412, 2130969413,
            2130969668 };
    /**
     * Holds the same three ids as the last three of IDS_L, which has 11 entries, so element 0 here
     * equals element 8 there.
     */
    public static final int[] IDS_e2 = new int[] { 2130969336, 2130969338, 2130969339 };
    /**
     * Eighteen ids. Elements 1 through 11 are exactly the eleven ids of IDS_U6, so a position in
     * IDS_U6 maps to that position plus one here.
     */
    public static final int[] IDS_f2 = new int[] { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968910, 2130969063, 2130969307, 2130969309, 2130969634, 2130969636 };
    /**
     * Twenty ids, the first 16 identical to those of IDS_i2. The last four differ: this one ends
     * 2130969670 through 2130969673, IDS_i2 ends 2130969669 through 2130969672. So position 16
     * holds 2130969670 here but 2130969669 there.
     */
    public static final int[] IDS_g2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968910, 2130969063, 2130969307, 2130969309, 2130969634, 2130969636, 2130969670,
            2130969671, 2130969672, 2130969673 };
    public static final int[] IDS_h2 = new int[] { 2130968910, 2130968953, 2130969063, 2130969143, 2130969309, 2130969352, 2130969354, 2130969355,
            2130969356, 2130969357, 2130969461, 2130969634 };
    public static final int[] IDS_i2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968910, 2130969063, 2130969307, 2130969309, 2130969634, 2130969636, 2130969669,
            2130969670, 2130969671, 2130969672 };
    public static final int[] IDS_j2 = new int[] { 2130969063, 2130969309, 2130969310, 2130969311, 2130969325, 2130969327, 2130969328, 2130969638,
            2130969639, 2130969640 };
    public static final int[] IDS_k2 = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968676, 2130968677, 2130968678, 2130968785, 2130968869, 2130968870, 2130969160, 2130969161,
            2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
            2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
            2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969203,
            2130969204, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969282,
            2130969287, 2130969291, 2130969295 };
    public static final int[] IDS_l2 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968942, 2130968947, 2130969288, 2130969449 };
    public static final int[] IDS_m2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
    public static final int[] IDS_n2 = new int[] { 2130969101, 2130969105 };
    public static final int[] IDS_o2 = new int[] { 16843436, 16843437 };
    public static final int[] IDS_p2 = new int[] { 2130968663, 2130968664, 2130968665, 2130968666 };
    public static final int[] IDS_q2 = new int[] { 2130969250, 2130969251, 2130969252, 2130969253, 2130969254 };
    /**
     * Single id that also sits at position 2 of IDS_d4.
     */
    public static final int[] IDS_r2 = new int[] { 16843296 };
    public static final int[] IDS_t2 = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968670, 2130968671, 2130968896,
            2130968973, 2130969087, 2130969089, 2130969090, 2130969091, 2130969094, 2130969095, 2130969410,
            2130969437, 2130969440, 2130969493, 2130969494 };
    public static final int[] IDS_N2 = new int[] { 2130968788, 2130969435, 2130969460 };
    public static final int[] IDS_R2 = new int[] { 16843277, 2130968920, 2130968921, 2130968922, 2130968923, 2130969322, 2130969399, 2130969685,
            2130969686, 2130969687 };
    public static final int[] IDS_a3 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130969118, 2130969127, 2130969128, 2130969135,
            2130969136, 2130969140 };
    public static final int[] IDS_l3 = new int[] { 16843237, 2130968732, 2130968790, 2130968792, 2130968793, 2130968794, 2130969410, 2130969437,
            2130969440, 2130969486, 2130969493, 2130969494 };
    /**
     * IDS_m3 and IDS_p3 hold the same two ids in the same order but are separate objects. They
     * compare unequal with ==, and a write to one leaves the other as it was. IDS_H4 holds only
     * the second of the two ids.
     */
    public static final int[] IDS_m3 = new int[] { 2130968725, 2130969660 };
    public static final int[] IDS_p3 = new int[] { 2130968725, 2130969660 };
    /**
     * The pair 2130969437 and 2130969440 recurs in this order inside IDS_N, IDS_c0, IDS_A1,
     * IDS_t2, IDS_l3, IDS_p4, IDS_P3 and IDS_E5. Its position must be looked up per array: it
     * starts at 11 in IDS_N and at 7 in IDS_l3.
     */
    public static final int[] IDS_s3 = new int[] { 2130969437, 2130969440 };
    /**
     * IDS_v3 and IDS_z3 differ only in their first id, so positions 1 and 2 hold the same ids in
     * both.
     */
    public static final int[] IDS_v3 = new int[] { 16843958, 16844159, 2130969230 };
    public static final int[] IDS_z3 = new int[] { 16842804, 16844159, 2130969230 };
    public static final int[] IDS_D3 = new int[] { 2130968824, 2130969144 };
    public static final int[] IDS_E3 = new int[] { 2130969317 };
    public static final int[] IDS_G3 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public static final int[] IDS_H3 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968598, 2130968618, 2130968620, 2130968643, 2130968873,
            2130969094, 2130969095, 2130969324, 2130969444, 2130969619 };
    public static final int[] IDS_I3 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969383, 2130969495 };
    public static final int[] IDS_J3 = new int[] { 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303 };
    public static final int[] IDS_K3 = new int[] { 2130968645, 2130968953, 2130969306, 2130969308, 2130969352, 2130969634 };
    public static final int[] IDS_L3 = new int[] { 2130969326, 2130969329 };
    public static final int[] IDS_M3 = new int[] { 2130968648, 2130968909, 2130969151, 2130969304, 2130969307, 2130969451 };
    public static final int[] IDS_N3 = new int[] { 2130968924, 2130969152 };
    public static final int[] IDS_O3 = new int[] { 2130969544, 2130969545, 2130969546 };
    public static final int[] IDS_P3 = new int[] { 16842964, 16842973, 16843039, 2130968973, 2130969069, 2130969117, 2130969119, 2130969121,
            2130969122, 2130969123, 2130969124, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
            2130969132, 2130969133, 2130969137, 2130969140, 2130969289, 2130969437, 2130969440 };
    public static final int[] IDS_Q3 = new int[] { 2130968820, 2130969543 };
    public static final int[] IDS_R3 = new int[] { 2130968949, 2130968950, 2130968951, 2130969229, 2130969278, 2130969286, 2130969312, 2130969321,
            2130969330, 2130969621, 2130969622, 2130969623 };
    public static final int[] IDS_S3 = new int[] { 16843126, 16843465, 2130969333 };
    public static final int[] IDS_T3 = new int[] { 2130969483 };
    public static final int[] IDS_U3 = new int[] { 16842972, 16843551, 2130969191, 2130969307, 2130969666 };
    /**
     * Single id that also sits at position 1 of IDS_e1.
     */
    public static final int[] IDS_V3 = new int[] { 2130969273 };
    public static final int[] IDS_X3 = new int[] { 2130969293, 2130969662 };
    public static final int[] IDS_Y3 = new int[] { 2130969335, 2130969341 };
    public static final int[] IDS_Z3 = new int[] { 16842948, 16842987, 16842993, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
            2130969153, 2130969408, 2130969469, 2130969476 };
    public static final int[] IDS_a4 = new int[] { 2130969110 };
    public static final int[] IDS_b4 = new int[] { 2130968686 };
    public static final int[] IDS_d4 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968826, 2130968863, 2130968925, 2130969066,
            2130969096, 2130969150, 2130969389, 2130969390, 2130969426, 2130969427, 2130969496, 2130969504,
            2130969667 };
    public static final int[] IDS_e4 = new int[] { 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968897, 2130968898, 2130968899,
            2130968900, 2130968901 };
    public static final int[] IDS_p4 = new int[] { 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130969437,
            2130969440, 2130969493, 2130969494 };
    public static final int[] IDS_q4 = new int[] { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969067, 2130969068, 2130969146, 2130969147,
            2130969580, 2130969581, 2130969583, 2130969584, 2130969585, 2130969591, 2130969592, 2130969593,
            2130969597, 2130969625, 2130969626, 2130969627, 2130969629 };
    public static final int[] IDS_r4 = new int[] { 2130969466, 2130969467, 2130969468 };
    public static final int[] IDS_s4 = new int[] { 16843039, 2130968619, 2130968646, 2130968667, 2130968670, 2130968671, 2130968973, 2130969279 };
    public static final int[] IDS_B4 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969368 };
    public static final int[] IDS_C4 = new int[] { 16842960, 2130968871 };
    public static final int[] IDS_D4 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * Single id 16843161, which is element 0 of IDS_j and element 1 of IDS_i, so the same id sits
     * at a different position in each.
     */
    public static final int[] IDS_E4 = new int[] { 16843161 };
    public static final int[] IDS_F4 = new int[] { 2130968926 };
    public static final int[] IDS_G4 = new int[] { 16843044, 16843045, 16843074, 2130969453, 2130969473, 2130969508, 2130969509, 2130969513,
            2130969586, 2130969587, 2130969588, 2130969624, 2130969631, 2130969632 };
    public static final int[] IDS_H4 = new int[] { 2130969660 };
    public static final int[] IDS_J4 = new int[] { 16842754, 16842994, 16843087 };
    /**
     * Twenty-six ascending ids, so positions 0 through 25 are in range.
     */
    public static final int[] IDS_N4 = new int[] { 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523,
            2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531,
            2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969540,
            2130969541, 2130969542 };
    public static final int[] IDS_o5 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969050, 2130969059, 2130969547, 2130969575 };
    public static final int[] IDS_C5 = new int[] { 2130969573 };
    /**
     * Holds 63 elements: three smaller ids first, then ascending larger ones. In-range positions
     * are 0 through 62.
     */
    public static final int[] IDS_E5 = new int[] { 16842766, 16842906, 16843088, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705,
            2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968902, 2130968903,
            2130968904, 2130968905, 2130968906, 2130968907, 2130968979, 2130968980, 2130968981, 2130968982,
            2130968983, 2130968984, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995,
            2130968996, 2130968999, 2130969071, 2130969072, 2130969073, 2130969074, 2130969079, 2130969080,
            2130969081, 2130969082, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969362,
            2130969363, 2130969364, 2130969380, 2130969381, 2130969382, 2130969437, 2130969440, 2130969478,
            2130969479, 2130969480, 2130969481, 2130969482, 2130969501, 2130969502, 2130969503 };
    public static final int[] IDS_O6 = new int[] { 16842804, 2130968985, 2130968986 };
    public static final int[] IDS_S6 = new int[] { 16842927, 16843072, 2130968719, 2130968834, 2130968835, 2130968874, 2130968875, 2130968876,
            2130968877, 2130968878, 2130968879, 2130969248, 2130969249, 2130969280, 2130969289, 2130969315,
            2130969316, 2130969368, 2130969497, 2130969498, 2130969499, 2130969601, 2130969603, 2130969604,
            2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610 };
    public static final int[] IDS_T6 = new int[] { 16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968670 };
    public static final int[] IDS_U6 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840 };
    public static final int[] IDS_V6 = new int[] { 16842960, 2130968660, 2130968867, 2130968868, 2130968968, 2130969152, 2130969305, 2130969352,
            2130969477, 2130969633, 2130969635 };
    public static final int[] IDS_W6 = new int[] { 2130968871, 2130969404, 2130969405, 2130969406, 2130969407 };
    public static final int[] IDS_X6 = new int[] { 16842752, 16842970, 2130969337, 2130969340, 2130969577 };
    public static final int[] IDS_Y6 = new int[] { 16842964, 2130968670, 2130968671 };
    /**
     * Single id 16842948, which also opens IDS_o1, IDS_p1, IDS_r1, IDS_k2 and IDS_Z3 and sits at
     * position 1 of IDS_l2.
     */
    public static final int[] IDS_Z6 = new int[] { 16842948 };
    /**
     * Three ascending ids. The first, 16842960, is also element 0 of IDS_C4 and IDS_V6. The
     * second, 16842994, is element 1 of IDS_J4 and element 0 of IDS_g.
     */
    public static final int[] IDS_a7 = new int[] { 16842960, 16842994, 16842995 };
}
