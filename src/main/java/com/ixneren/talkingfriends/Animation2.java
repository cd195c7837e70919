/*
 * Holds a shared table of named frame animations and works out which frame to show at a given
 * time. A static initializer fills the table once, when the class is first used, by calling
 * register for each animation and registerMirror for those that also get a mirrored variant.
 * registerMirror looks the base up by name, so it must come after the base's register call. Each
 * constructor turns per-frame durations into cumulative end times, and getFrameAtTime wraps a time
 * into one cycle and scans those end times for the first frame not yet finished. Mirrored entries
 * reuse their base's frame array and differ only in name and the mirror flag.
 */
package com.ixneren.talkingfriends;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every constructor is private, so new instances are made only inside this class, by the static
 * initializer and createMirror.
 */
public class Animation2 {
    /**
     * Field initializers and static blocks run in textual order, so this list must be declared
     * above the static block that fills it, or register would add to null. Registration order is
     * kept and decides which entry findByName returns first.
     */
    public static List<Animation2> animations = new ArrayList<Animation2>();

    /**
     * Uniqueness is not checked; a mirror gets its base name plus the suffix "_mirror".
     */
    private String name;
    /**
     * Sum of all frame durations, which equals the end time stored in the last frame;
     * getFrameAtTime wraps times by this value.
     */
    private int totalDuration;
    /**
     * Index into frames, not the number in an image name; stays 0 when the two-argument
     * constructor is used. Only getLoopFrame reads it here; the wrap in getFrameAtTime always
     * restarts at index 0.
     */
    private int loopFrame = 0;
    /**
     * Set true only by createMirror; the frames themselves are identical to the base's.
     */
    private boolean mirror = false;
    /**
     * After construction, each Pair's first value is the cumulative end time of that frame and its
     * second value is the image passed in, unchanged.
     */
    private Pair[] frames;

    /**
     * Appends without checking for an existing name, so a repeated name would be shadowed by the
     * earlier entry in findByName.
     */
    private static void register(Animation2 animation) {
        animations.add(animation);
    }

    /**
     * The base must already be in the list; if findByName returns null, createMirror is called on
     * null and class initialization fails with a NullPointerException.
     */
    private static void registerMirror(String name) {
        register(findByName(name).createMirror());
    }

    static {
        // Runs once at class initialization. As an example of the cumulative times, eye1 has nine
        // frames of 100 ending at 900, then 100 more to 1000, 2500 more to 3500, and two of 100 to
        // 3700, so its total is 3700. Its loopFrame of 2 points at the third entry, eye1_3.
        register(new Animation2("eye1", 2,
                new Pair(100, R.drawable.eye1_1),
                new Pair(100, R.drawable.eye1_2),
                new Pair(100, R.drawable.eye1_3),
                new Pair(100, R.drawable.eye1_4),
                new Pair(100, R.drawable.eye1_5),
                new Pair(100, R.drawable.eye1_6),
                new Pair(100, R.drawable.eye1_7),
                new Pair(100, R.drawable.eye1_8),
                new Pair(100, R.drawable.eye1_9),
                new Pair(100, R.drawable.eye1_37),
                new Pair(2500, R.drawable.eye1_38),
                new Pair(100, R.drawable.eye1_39),
                new Pair(100, R.drawable.eye1_40)));

        // Adds eye1_mirror right after eye1, sharing its frame array, total 3700 and loopFrame 2.
        registerMirror("eye1");


        // Fourteen frames of 66 give a total of 924; loopFrame is passed explicitly as 0, the same
        // value the shorter constructor would set.
        register(new Animation2("eye_swirle", 0,
                new Pair(66, R.drawable.eye_swirle_00000),
                new Pair(66, R.drawable.eye_swirle_00001),
                new Pair(66, R.drawable.eye_swirle_00002),
                new Pair(66, R.drawable.eye_swirle_00003),
                new Pair(66, R.drawable.eye_swirle_00004),
                new Pair(66, R.drawable.eye_swirle_00005),
                new Pair(66, R.drawable.eye_swirle_00006),
                new Pair(66, R.drawable.eye_swirle_00007),
                new Pair(66, R.drawable.eye_swirle_00008),
                new Pair(66, R.drawable.eye_swirle_00009),
                new Pair(66, R.drawable.eye_swirle_00010),
                new Pair(66, R.drawable.eye_swirle_00011),
                new Pair(66, R.drawable.eye_swirle_00012),
                new Pair(66, R.drawable.eye_swirle_00013)));

        // Must follow the register call above it, since the lookup is by name over what has been
        // registered so far.
        registerMirror("eye_swirle");

        // No loopFrame argument, so it defaults to 0. The first frame lasts 1000, so any wrapped
        // time from 0 to 1000 resolves to index 0. The same image appears again later in the list;
        // each entry keeps its own end time, so the lookup treats them as separate frames.
        register(new Animation2("eyepopup",
                new Pair(1000, R.drawable.eyepopup_00000),
                new Pair(66, R.drawable.eyepopup_00001),
                new Pair(66, R.drawable.eyepopup_00002),
                new Pair(66, R.drawable.eyepopup_00003),
                new Pair(66, R.drawable.eyepopup_00004),
                new Pair(66, R.drawable.eyepopup_00005),
                new Pair(66, R.drawable.eyepopup_00006),
                new Pair(66, R.drawable.eyepopup_00007),
                new Pair(66, R.drawable.eyepopup_00008),
                new Pair(66, R.drawable.eyepopup_00009),
                new Pair(66, R.drawable.eyepopup_00010),
                new Pair(66, R.drawable.eyepopup_00011),
                new Pair(66, R.drawable.eyepopup_00012),
                new Pair(66, R.drawable.eyepopup_00013),
                new Pair(66, R.drawable.eyepopup_00014),
                new Pair(66, R.drawable.eyepopup_00015),
                new Pair(66, R.drawable.eyepopup_00016),
                new Pair(66, R.drawable.eyepopup_00017),
                new Pair(66, R.drawable.eyepopup_00018),
                new Pair(66, R.drawable.eyepopup_00019),
                new Pair(66, R.drawable.eyepopup_00020),
                new Pair(66, R.drawable.eyepopup_00021),
                new Pair(66, R.drawable.eyepopup_00022),
                new Pair(66, R.drawable.eyepopup_00023),
                new Pair(66, R.drawable.eyepopup_00024),
                new Pair(66, R.drawable.eyepopup_00025),
                new Pair(66, R.drawable.eyepopup_00026),
                new Pair(726, R.drawable.eyepopup_00027),
                new Pair(66, R.drawable.eyepopup_00038),
                new Pair(66, R.drawable.eyepopup_00039),
                new Pair(66, R.drawable.eyepopup_00040),
                new Pair(66, R.drawable.eyepopup_00041),
                new Pair(66, R.drawable.eyepopup_00042),
                new Pair(66, R.drawable.eyepopup_00000),
                new Pair(66, R.drawable.eyepopup_00044),
                new Pair(66, R.drawable.eyepopup_00045),
                new Pair(66, R.drawable.eyepopup_00046),
                new Pair(66, R.drawable.eyepopup_00047),
                new Pair(66, R.drawable.eyepopup_00048)));

        // eyepopup_mirror shares the 39-entry array built above.
        registerMirror("eyepopup");

        // Times run 66 apart to 528 over the first eight frames, the ninth adds 1200 to end at
        // 1728, five more of 66 reach 2058, and the last adds 3000 for a total of 5058. loopFrame
        // 8 is the 1200-long entry. No mirror is registered for this one.
        register(new Animation2("head_bump", 8,
                new Pair(66, R.drawable.head_bump_00000),
                new Pair(66, R.drawable.head_bump_00001),
                new Pair(66, R.drawable.head_bump_00002),
                new Pair(66, R.drawable.head_bump_00003),
                new Pair(66, R.drawable.head_bump_00004),
                new Pair(66, R.drawable.head_bump_00005),
                new Pair(66, R.drawable.head_bump_00006),
                new Pair(66, R.drawable.head_bump_00007),
                new Pair(1200, R.drawable.head_bump_00008),
                new Pair(66, R.drawable.head_bump_00006),
                new Pair(66, R.drawable.head_bump_00004),
                new Pair(66, R.drawable.head_bump_00003),
                new Pair(66, R.drawable.head_bump_00002),
                new Pair(66, R.drawable.head_bump_00001),
                new Pair(3000, R.drawable.head_bump_00000)));

        // loopFrame 4 is the fifth entry, sweat_00004; this animation has no mirror.
        register(new Animation2("sweat", 4,
                new Pair(66, R.drawable.sweat_00000),
                new Pair(66, R.drawable.sweat_00001),
                new Pair(66, R.drawable.sweat_00002),
                new Pair(66, R.drawable.sweat_00003),
                new Pair(66, R.drawable.sweat_00004),
                new Pair(66, R.drawable.sweat_00005),
                new Pair(66, R.drawable.sweat_00006),
                new Pair(66, R.drawable.sweat_00007),
                new Pair(66, R.drawable.sweat_00008),
                new Pair(66, R.drawable.sweat_00009),
                new Pair(66, R.drawable.sweat_00010),
                new Pair(66, R.drawable.sweat_00011),
                new Pair(66, R.drawable.sweat_00012),
                new Pair(66, R.drawable.sweat_00013),
                new Pair(66, R.drawable.sweat_00014)));

        // Eight frames of 66 end at 528 and the last adds 132, so the total is 660.
        register(new Animation2("ear_flip",
                new Pair(66, R.drawable.ear_flip_00000),
                new Pair(66, R.drawable.ear_flip_00001),
                new Pair(66, R.drawable.ear_flip_00002),
                new Pair(66, R.drawable.ear_flip_00003),
                new Pair(66, R.drawable.ear_flip_00004),
                new Pair(66, R.drawable.ear_flip_00005),
                new Pair(66, R.drawable.ear_flip_00006),
                new Pair(66, R.drawable.ear_flip_00007),
                new Pair(132, R.drawable.ear_flip_00000)));

        // ear_flip_mirror reuses the 660-long timeline.
        registerMirror("ear_flip");

        // Cumulative ends are 66, 132, 198, 264, 462, 528, 594 and 2894. A time of 3000 wraps to
        // 106, and the first end not below 106 is 132, so index 1 is shown.
        register(new Animation2("eye_blink",
                new Pair(66, R.drawable.eye_blink_00000),
                new Pair(66, R.drawable.eye_blink_00001),
                new Pair(66, R.drawable.eye_blink_00002),
                new Pair(66, R.drawable.eye_blink_00003),
                new Pair(198, R.drawable.eye_blink_00004),
                new Pair(66, R.drawable.eye_blink_00003),
                new Pair(66, R.drawable.eye_blink_00008),
                new Pair(2300, R.drawable.eye_blink_00000)
        ));

        // The mirror keeps the same end times, so the same trace holds for eye_blink_mirror.
        registerMirror("eye_blink");

        // The fifteenth entry lasts 330 and the last 1600; the rest are 66 each.
        register(new Animation2("eyebrow",
                new Pair(66, R.drawable.eyebrow_00000),
                new Pair(66, R.drawable.eyebrow_00001),
                new Pair(66, R.drawable.eyebrow_00002),
                new Pair(66, R.drawable.eyebrow_00003),
                new Pair(66, R.drawable.eyebrow_00004),
                new Pair(66, R.drawable.eyebrow_00005),
                new Pair(66, R.drawable.eyebrow_00006),
                new Pair(66, R.drawable.eyebrow_00007),
                new Pair(66, R.drawable.eyebrow_00008),
                new Pair(66, R.drawable.eyebrow_00009),
                new Pair(66, R.drawable.eyebrow_00010),
                new Pair(66, R.drawable.eyebrow_00011),
                new Pair(66, R.drawable.eyebrow_00012),
                new Pair(66, R.drawable.eyebrow_00013),
                new Pair(330, R.drawable.eyebrow_00014),
                new Pair(66, R.drawable.eyebrow_00019),
                new Pair(66, R.drawable.eyebrow_00020),
                new Pair(66, R.drawable.eyebrow_00021),
                new Pair(66, R.drawable.eyebrow_00022),
                new Pair(66, R.drawable.eyebrow_00023),
                new Pair(66, R.drawable.eyebrow_00003),
                new Pair(66, R.drawable.eyebrow_00025),
                new Pair(1600, R.drawable.eyebrow_00000)
        ));

        // Registered directly after eyebrow, which findByName must already be able to find.
        registerMirror("eyebrow");

        // Images repeat within the list, but the lookup goes by position and end time only.
        register(new Animation2("eyebrowangry",
                new Pair(66, R.drawable.eyebrowangry_00000),
                new Pair(66, R.drawable.eyebrowangry_00001),
                new Pair(66, R.drawable.eyebrowangry_00002),
                new Pair(66, R.drawable.eyebrowangry_00003),
                new Pair(66, R.drawable.eyebrowangry_00004),
                new Pair(66, R.drawable.eyebrowangry_00005),
                new Pair(66, R.drawable.eyebrowangry_00006),
                new Pair(66, R.drawable.eyebrowangry_00007),
                new Pair(66, R.drawable.eyebrowangry_00008),
                new Pair(66, R.drawable.eyebrowangry_00009),
                new Pair(66, R.drawable.eyebrowangry_00010),
                new Pair(66, R.drawable.eyebrowangry_00011),
                new Pair(66, R.drawable.eyebrowangry_00012),
                new Pair(66, R.drawable.eyebrowangry_00013),
                new Pair(66, R.drawable.eyebrowangry_00014),
                new Pair(66, R.drawable.eyebrowangry_00015),
                new Pair(66, R.drawable.eyebrowangry_00016),
                new Pair(66, R.drawable.eyebrowangry_00008),
                new Pair(66, R.drawable.eyebrowangry_00018),
                new Pair(66, R.drawable.eyebrowangry_00019),
                new Pair(66, R.drawable.eyebrowangry_00020),
                new Pair(66, R.drawable.eyebrowangry_00021),
                new Pair(66, R.drawable.eyebrowangry_00003),
                new Pair(66, R.drawable.eyebrowangry_00023),
                new Pair(66, R.drawable.eyebrowangry_00024),
                new Pair(66, R.drawable.eyebrowangry_00025),
                new Pair(66, R.drawable.eyebrowangry_00026),
                new Pair(66, R.drawable.eyebrowangry_00027),
                new Pair(1600, R.drawable.eyebrowangry_00000)
        ));

        // Follows eyebrowangry for the same by-name lookup reason.
        registerMirror("eyebrowangry");

        // Seventeen frames of 66 end at 1122 and the repeated first image adds 660, for a total of
        // 1782.
        register(new Animation2("nose_mocos", 0,
                new Pair(66, R.drawable.nose_mocos_00000 ),
                new Pair(66, R.drawable.nose_mocos_00001 ),
                new Pair(66, R.drawable.nose_mocos_00002 ),
                new Pair(66, R.drawable.nose_mocos_00003 ),
                new Pair(66, R.drawable.nose_mocos_00004 ),
                new Pair(66, R.drawable.nose_mocos_00005 ),
                new Pair(66, R.drawable.nose_mocos_00006 ),
                new Pair(66, R.drawable.nose_mocos_00007 ),
                new Pair(66, R.drawable.nose_mocos_00008 ),
                new Pair(66, R.drawable.nose_mocos_00009 ),
                new Pair(66, R.drawable.nose_mocos_00010 ),
                new Pair(66, R.drawable.nose_mocos_00011 ),
                new Pair(66, R.drawable.nose_mocos_00012 ),
                new Pair(66, R.drawable.nose_mocos_00013 ),
                new Pair(66, R.drawable.nose_mocos_00014 ),
                new Pair(66, R.drawable.nose_mocos_00015 ),
                new Pair(66, R.drawable.nose_mocos_00016 ),
                new Pair(660, R.drawable.nose_mocos_00000 )
        ));

        // loopFrame 5 is nosefire_00005; the last entry adds 800 after thirteen frames of 66
        // ending at 858, so the total is 1658.
        register(new Animation2("nosefire", 5,
                new Pair(66, R.drawable.nosefire_00000),
                new Pair(66, R.drawable.nosefire_00001),
                new Pair(66, R.drawable.nosefire_00002),
                new Pair(66, R.drawable.nosefire_00003),
                new Pair(66, R.drawable.nosefire_00004),
                new Pair(66, R.drawable.nosefire_00005),
                new Pair(66, R.drawable.nosefire_00006),
                new Pair(66, R.drawable.nosefire_00007),
                new Pair(66, R.drawable.nosefire_00008),
                new Pair(66, R.drawable.nosefire_00009),
                new Pair(66, R.drawable.nosefire_00010),
                new Pair(66, R.drawable.nosefire_00011),
                new Pair(66, R.drawable.nosefire_00012),
                new Pair(800, R.drawable.nosefire_00013)
        ));

        // loopFrame 1 is the second entry, expolation_00002, because the list skips 00001; the
        // index does not follow the image number.
        register(new Animation2("expolation", 1,
                new Pair(132, R.drawable.expolation_00000),
                new Pair(66, R.drawable.expolation_00002),
                new Pair(66, R.drawable.expolation_00003),
                new Pair(66, R.drawable.expolation_00004),
                new Pair(66, R.drawable.expolation_00005),
                new Pair(66, R.drawable.expolation_00006),
                new Pair(66, R.drawable.expolation_00007),
                new Pair(66, R.drawable.expolation_00008),
                new Pair(66, R.drawable.expolation_00009),
                new Pair(66, R.drawable.expolation_00010),
                new Pair(66, R.drawable.expolation_00011),
                new Pair(66, R.drawable.expolation_00012),
                new Pair(66, R.drawable.expolation_00013),
                new Pair(2500, R.drawable.expolation_00000)
        ));

        // Uses the shorter constructor, so loopFrame is 0; nine frames of 66 total 594.
        register(new Animation2("smoke_ears",
                new Pair(66, R.drawable.smoke_ears_00000),
                new Pair(66, R.drawable.smoke_ears_00001),
                new Pair(66, R.drawable.smoke_ears_00002),
                new Pair(66, R.drawable.smoke_ears_00003),
                new Pair(66, R.drawable.smoke_ears_00004),
                new Pair(66, R.drawable.smoke_ears_00005),
                new Pair(66, R.drawable.smoke_ears_00006),
                new Pair(66, R.drawable.smoke_ears_00007),
                new Pair(66, R.drawable.smoke_ears_00008)
        ));

        // Mirrors smoke_ears with the same 594-long timeline.
        registerMirror("smoke_ears");

        // Single-frame entries: hasMultipleFrames is false and getFrameAtTime returns this frame
        // for any time, without wrapping, so the 1000 only shows up in getTotalDuration.
        register(new Animation2("moustache2",
                new Pair(1000, R.drawable.moustache2)
        ));

        // Single frame, handled like moustache2.
        register(new Animation2("moustache5",
                new Pair(1000, R.drawable.moustache5)
        ));

        // Single frame; getFrameAtTime skips the modulo for it.
        register(new Animation2("nose1",
                new Pair(1000, R.drawable.nose1)
        ));

        // Single frame, total 1000.
        register(new Animation2("nose3",
                new Pair(1000, R.drawable.nose3)
        ));

        // Single frame, total 1000.
        register(new Animation2("pimple1",
                new Pair(1000, R.drawable.pimple1)
        ));

        // Single frame, total 1000.
        register(new Animation2("pimple2",
                new Pair(1000, R.drawable.pimple2)
        ));

        // Single frame, total 1000.
        register(new Animation2("pimple3",
                new Pair(1000, R.drawable.pimple3)
        ));

        // Single frame, total 1000.
        register(new Animation2("scar3",
                new Pair(1000, R.drawable.scar3)
        ));

        // Single frame, total 1000.
        register(new Animation2("scar4",
                new Pair(1000, R.drawable.scar4)
        ));

        // The list starts at blood_00003, so loopFrame 7 is blood_00010. Fifteen frames of 66 end
        // at 990 and the last adds 1400, for 2390.
        register(new Animation2("blood", 7,
                new Pair(66, R.drawable.blood_00003),
                new Pair(66, R.drawable.blood_00004),
                new Pair(66, R.drawable.blood_00005),
                new Pair(66, R.drawable.blood_00006),
                new Pair(66, R.drawable.blood_00007),
                new Pair(66, R.drawable.blood_00008),
                new Pair(66, R.drawable.blood_00009),
                new Pair(66, R.drawable.blood_00010),
                new Pair(66, R.drawable.blood_00011),
                new Pair(66, R.drawable.blood_00012),
                new Pair(66, R.drawable.blood_00013),
                new Pair(66, R.drawable.blood_00014),
                new Pair(66, R.drawable.blood_00015),
                new Pair(66, R.drawable.blood_00016),
                new Pair(66, R.drawable.blood_00017),
                new Pair(1400, R.drawable.blood_00018)
        ));


        // Twenty-four frames of 130 end at 3120 and the last adds 2000, so the total is 5120.
        register(new Animation2("tie",
                new Pair(130, R.drawable.tie_00000),
                new Pair(130, R.drawable.tie_00002),
                new Pair(130, R.drawable.tie_00004),
                new Pair(130, R.drawable.tie_00006),
                new Pair(130, R.drawable.tie_00008),
                new Pair(130, R.drawable.tie_00010),
                new Pair(130, R.drawable.tie_00012),
                new Pair(130, R.drawable.tie_00014),
                new Pair(130, R.drawable.tie_00016),
                new Pair(130, R.drawable.tie_00018),
                new Pair(130, R.drawable.tie_00020),
                new Pair(130, R.drawable.tie_00022),
                new Pair(130, R.drawable.tie_00024),
                new Pair(130, R.drawable.tie_00026),
                new Pair(130, R.drawable.tie_00028),
                new Pair(130, R.drawable.tie_00030),
                new Pair(130, R.drawable.tie_00032),
                new Pair(130, R.drawable.tie_00034),
                new Pair(130, R.drawable.tie_00036),
                new Pair(130, R.drawable.tie_00038),
                new Pair(130, R.drawable.tie_00040),
                new Pair(130, R.drawable.tie_00042),
                new Pair(130, R.drawable.tie_00044),
                new Pair(130, R.drawable.tie_00046),
                new Pair(2000, R.drawable.tie_00048)
        ));

        // Eight frames of 132 end at 1056, and two of 66 bring the total to 1188.
        register(new Animation2("wipers",
                new Pair(132, R.drawable.wipers_00000),
                new Pair(132, R.drawable.wipers_00002),
                new Pair(132, R.drawable.wipers_00004),
                new Pair(132, R.drawable.wipers_00006),
                new Pair(132, R.drawable.wipers_00008),
                new Pair(132, R.drawable.wipers_00010),
                new Pair(132, R.drawable.wipers_00012),
                new Pair(132, R.drawable.wipers_00014),
                new Pair(66, R.drawable.wipers_00016),
                new Pair(66, R.drawable.wipers_00017)
        ));


        // Twenty-seven frames of 66 give a total of 1782.
        register(new Animation2("birds", 0,
                new Pair(66, R.drawable.birds_00000),
                new Pair(66, R.drawable.birds_00001),
                new Pair(66, R.drawable.birds_00002),
                new Pair(66, R.drawable.birds_00003),
                new Pair(66, R.drawable.birds_00004),
                new Pair(66, R.drawable.birds_00005),
                new Pair(66, R.drawable.birds_00006),
                new Pair(66, R.drawable.birds_00007),
                new Pair(66, R.drawable.birds_00008),
                new Pair(66, R.drawable.birds_00009),
                new Pair(66, R.drawable.birds_00010),
                new Pair(66, R.drawable.birds_00011),
                new Pair(66, R.drawable.birds_00012),
                new Pair(66, R.drawable.birds_00013),
                new Pair(66, R.drawable.birds_00014),
                new Pair(66, R.drawable.birds_00015),
                new Pair(66, R.drawable.birds_00016),
                new Pair(66, R.drawable.birds_00017),
                new Pair(66, R.drawable.birds_00018),
                new Pair(66, R.drawable.birds_00019),
                new Pair(66, R.drawable.birds_00020),
                new Pair(66, R.drawable.birds_00021),
                new Pair(66, R.drawable.birds_00022),
                new Pair(66, R.drawable.birds_00023),
                new Pair(66, R.drawable.birds_00024),
                new Pair(66, R.drawable.birds_00025),
                new Pair(66, R.drawable.birds_00026)
        ));

        // loopFrame 13 is hammer_00013, the only 132-long entry; it ends at 990 after thirteen
        // frames of 66 ending at 858.
        register(new Animation2("hammer", 13,
                new Pair(66, R.drawable.hammer_00000),
                new Pair(66, R.drawable.hammer_00001),
                new Pair(66, R.drawable.hammer_00002),
                new Pair(66, R.drawable.hammer_00003),
                new Pair(66, R.drawable.hammer_00004),
                new Pair(66, R.drawable.hammer_00005),
                new Pair(66, R.drawable.hammer_00006),
                new Pair(66, R.drawable.hammer_00007),
                new Pair(66, R.drawable.hammer_00008),
                new Pair(66, R.drawable.hammer_00009),
                new Pair(66, R.drawable.hammer_00010),
                new Pair(66, R.drawable.hammer_00011),
                new Pair(66, R.drawable.hammer_00012),
                new Pair(132, R.drawable.hammer_00013),
                new Pair(66, R.drawable.hammer_00015),
                new Pair(66, R.drawable.hammer_00016),
                new Pair(66, R.drawable.hammer_00017),
                new Pair(66, R.drawable.hammer_00018),
                new Pair(66, R.drawable.hammer_00019),
                new Pair(66, R.drawable.hammer_00020),
                new Pair(66, R.drawable.hammer_00021),
                new Pair(66, R.drawable.hammer_00022),
                new Pair(66, R.drawable.hammer_00023),
                new Pair(66, R.drawable.hammer_00024),
                new Pair(66, R.drawable.hammer_00025),
                new Pair(66, R.drawable.hammer_00026),
                new Pair(66, R.drawable.hammer_00027),
                new Pair(66, R.drawable.hammer_00028),
                new Pair(66, R.drawable.hammer_00029),
                new Pair(66, R.drawable.hammer_00030),
                new Pair(66, R.drawable.hammer_00031),
                new Pair(66, R.drawable.hammer_00032),
                new Pair(66, R.drawable.hammer_00033),
                new Pair(66, R.drawable.hammer_00034)
        ));

        // Eight frames of 66 give a total of 528.
        register(new Animation2("hat_plopelor", 0,
                new Pair(66, R.drawable.hat_plopelor_00000),
                new Pair(66, R.drawable.hat_plopelor_00001),
                new Pair(66, R.drawable.hat_plopelor_00002),
                new Pair(66, R.drawable.hat_plopelor_00003),
                new Pair(66, R.drawable.hat_plopelor_00004),
                new Pair(66, R.drawable.hat_plopelor_00005),
                new Pair(66, R.drawable.hat_plopelor_00006),
                new Pair(66, R.drawable.hat_plopelor_00007)
        ));

        // Seven frames of 66 give a total of 462.
        register(new Animation2("eye_spirla", 0,
                new Pair(66, R.drawable.eye_spirla_00000),
                new Pair(66, R.drawable.eye_spirla_00002),
                new Pair(66, R.drawable.eye_spirla_00004),
                new Pair(66, R.drawable.eye_spirla_00006),
                new Pair(66, R.drawable.eye_spirla_00008),
                new Pair(66, R.drawable.eye_spirla_00010),
                new Pair(66, R.drawable.eye_spirla_00012)
        ));

        // eye_spirla_mirror shares the 462-long array.
        registerMirror("eye_spirla");

        // Same shape as eye_blink but with a 600 hold and a 2400 tail: ends 66, 132, 198, 264,
        // 864, 930, 996 and 3396.
        register(new Animation2("eye_cat_blink_green", 0,
                new Pair(66, R.drawable.eye_blink_cat_00000),
                new Pair(66, R.drawable.eye_blink_cat_00001),
                new Pair(66, R.drawable.eye_blink_cat_00002),
                new Pair(66, R.drawable.eye_blink_cat_00003),
                new Pair(600, R.drawable.eye_blink_cat_00004),
                new Pair(66, R.drawable.eye_blink_cat_00003),
                new Pair(66, R.drawable.eye_blink_cat_00008),
                new Pair(2400, R.drawable.eye_blink_cat_00000)
        ));

        // Mirrors the cat blink timeline of 3396.
        registerMirror("eye_cat_blink_green");

        // Two long holds of 1122 split the list: the twentieth entry and the last.
        register(new Animation2("eye_cat_side_red", 0,
                new Pair(132, R.drawable.eye_cat_red_00000),
                new Pair(66, R.drawable.eye_cat_red_00002),
                new Pair(66, R.drawable.eye_cat_red_00003),
                new Pair(66, R.drawable.eye_cat_red_00004),
                new Pair(66, R.drawable.eye_cat_red_00005),
                new Pair(66, R.drawable.eye_cat_red_00006),
                new Pair(66, R.drawable.eye_cat_red_00007),
                new Pair(66, R.drawable.eye_cat_red_00008),
                new Pair(66, R.drawable.eye_cat_red_00009),
                new Pair(66, R.drawable.eye_cat_red_00010),
                new Pair(66, R.drawable.eye_cat_red_00011),
                new Pair(66, R.drawable.eye_cat_red_00012),
                new Pair(66, R.drawable.eye_cat_red_00013),
                new Pair(66, R.drawable.eye_cat_red_00014),
                new Pair(66, R.drawable.eye_cat_red_00015),
                new Pair(66, R.drawable.eye_cat_red_00016),
                new Pair(66, R.drawable.eye_cat_red_00017),
                new Pair(66, R.drawable.eye_cat_red_00018),
                new Pair(66, R.drawable.eye_cat_red_00019),
                new Pair(1122, R.drawable.eye_cat_red_00020),
                new Pair(66, R.drawable.eye_cat_red_00037),
                new Pair(66, R.drawable.eye_cat_red_00038),
                new Pair(66, R.drawable.eye_cat_red_00039),
                new Pair(66, R.drawable.eye_cat_red_00040),
                new Pair(66, R.drawable.eye_cat_red_00041),
                new Pair(66, R.drawable.eye_cat_red_00042),
                new Pair(66, R.drawable.eye_cat_red_00043),
                new Pair(66, R.drawable.eye_cat_red_00044),
                new Pair(66, R.drawable.eye_cat_red_00045),
                new Pair(66, R.drawable.eye_cat_red_00046),
                new Pair(66, R.drawable.eye_cat_red_00047),
                new Pair(66, R.drawable.eye_cat_red_00048),
                new Pair(66, R.drawable.eye_cat_red_00049),
                new Pair(66, R.drawable.eye_cat_red_00050),
                new Pair(66, R.drawable.eye_cat_red_00051),
                new Pair(66, R.drawable.eye_cat_red_00052),
                new Pair(66, R.drawable.eye_cat_red_00053),
                new Pair(66, R.drawable.eye_cat_red_00054),
                new Pair(1122, R.drawable.eye_cat_red_00000)
        ));

        // eye_cat_side_red_mirror reuses the same array and loopFrame 0.
        registerMirror("eye_cat_side_red");

        // Fourteen frames of 66 give a total of 924.
        register(new Animation2("eye_cat_swirle_blue", 0,
                new Pair(66, R.drawable.eye_swirle_cat_blue_00000),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00001),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00002),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00003),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00004),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00005),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00006),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00007),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00008),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00009),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00010),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00011),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00012),
                new Pair(66, R.drawable.eye_swirle_cat_blue_00013)
        ));

        // The last registration; once the block ends, the list holds every base and mirror in the
        // order listed.
        registerMirror("eye_cat_swirle_blue");
    }

    /**
     * Leaves frames null and totalDuration 0, so it is only usable once createMirror has filled in
     * those fields.
     */
    private Animation2(String name) {
        this.name = name;
    }

    /**
     * Expects each incoming first value to be a duration; it builds a new array so the caller's
     * Pairs are not changed. With durations 66, 66 and 132 the stored ends are 66, 132 and 264,
     * and the total is 264.
     */
    private Animation2(String name, int loopFrame, Pair... frames) {
        this.name = name;
        this.loopFrame = loopFrame;
        this.frames = new Pair[frames.length];
        // each stored frame keeps the cumulative end time instead of its own duration
        int accum = 0;
        // With no frames, the loop is skipped and the total stays 0.
        for (int i=0; i<frames.length; i++) {
            accum+=frames[i].first;
            // A new Pair replaces each input, keeping the second value and swapping the duration
            // for the running sum.
            this.frames[i] = new Pair(accum, frames[i].second);
        }
        // Equals the last stored end time, which keeps every wrapped time within the array's
        // range.
        totalDuration = accum;
    }

    /**
     * Shorthand for loopFrame 0.
     */
    private Animation2(String name, Pair... frames) {
        this(name, 0, frames);
    }

    /**
     * Builds the mirrored twin of this animation; only registerMirror calls it.
     */
    private Animation2 createMirror() {
        Animation2 animation = new Animation2(name + "_mirror");
        animation.mirror = true;
        // Assigns the same array reference, so both objects see the same Pair objects and any
        // change to one array shows in both.
        animation.frames = frames;
        // Copied rather than recomputed, because the name-only constructor does not sum anything.
        animation.totalDuration = totalDuration;
        animation.loopFrame = loopFrame;
        return animation;
    }

    public String getName() {
        return name;
    }

    public boolean isMirror() {
        return mirror;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public int getLoopFrame() {
        return loopFrame;
    }

    /**
     * Reads the shared array, so a mirror gives the same answer as its base.
     */
    public boolean hasMultipleFrames() {
        return frames.length > 1;
    }

    /**
     * Returns the stored Pair, whose first value is an end time; a frame's own duration is its end
     * minus the previous frame's end. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Pair getFrame(int index) {
        return frames[index];
    }

    /**
     * Picks the frame on screen at an elapsed time, looping over totalDuration. Frame i covers the
     * times after the previous end up to and including its own end, and frame 0 also covers time
     * 0.
     */
    public Pair getFrameAtTime(long time) {
        Pair frame;
        // Single-frame animations skip the wrap and always return their one frame.
        if (frames.length == 1) {
            frame = frames[0];
        } else {
            // Java's remainder keeps the sign of the dividend, so a negative time gives a value of
            // zero or below, and the first frame then matches. For eye_swirle, a time of 2000
            // wraps to 2000 % 924 = 152, which falls in the third frame, ending at 198.
            time = time % getTotalDuration();
            frame = null;
            // A linear scan over the ends, which grow in order because all durations here are
            // positive.
            for (int i=0; i<frames.length; i++) {
                frame = frames[i];
                // Uses >= so a time equal to an end time stays on that frame; for ear_flip a time
                // of 66 returns index 0, and 67 returns index 1.
                if (frame.first >= time) {
                    break;
                }
            }
        }
        // Because the wrapped time is below the total and the last end equals the total, the scan
        // always stops on a match for non-negative time.
        return frame;
    }

    /**
     * Linear search in registration order. The first name that matches wins, and a null or unknown
     * name gives null.
     */
    static Animation2 findByName(String name) {
        for (Animation2 animation : animations) {
            if (animation.getName().equals(name)) {
                return animation;
            }
        }
        // registerMirror depends on this not happening for the names it is given.
        return null;
    }
}
