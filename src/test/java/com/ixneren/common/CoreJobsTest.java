/*
 * Exercises the plain-Java core with no Android runtime. It covers usage-token counting, integer
 * ranges, duration and text formatting, string-set round trips, checksummed files, path joining
 * and unzipping, triangle-to-triangle affine maps and grayscale image filters. Each test builds
 * small inputs inline and checks exact outputs, so the expected strings document the formats
 * callers rely on.
 */
package com.ixneren.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixneren.common.checksum.ChecksumFile;
import com.ixneren.common.checksum.ChecksumMismatchException;
import com.ixneren.common.geometry.AffineTransform;
import com.ixneren.common.geometry.Point2;
import com.ixneren.common.geometry.Triangle;
import com.ixneren.common.image.BoxBlurFilter;
import com.ixneren.common.image.ByteImage;
import com.ixneren.common.image.ChannelCombiner;
import com.ixneren.common.image.CropFilter;
import com.ixneren.common.image.FilterChain;
import com.ixneren.common.image.PixelSource;
import com.ixneren.common.image.RowAverageFilter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/** The plain-Java core's jobs, each through the code its callers use. */
public class CoreJobsTest {

    @Test
    public void usageTokensConsumeCountedKeysAndUpgradeTheLegacyForm() {
        // A string without the @v1 header is the legacy form: each character becomes a key, and
        // serializing writes the versioned comma form.
        UsageTokens legacy = UsageTokens.parse("ab");
        assertEquals("@v1,a,b", legacy.serialize());
        // consume returns false when the key could be used, and true when it cannot, whether
        // because it is unknown or because it is spent.
        assertFalse(legacy.consume("a"));
        assertTrue("unknown keys are not consumable", legacy.consume("c"));

        // Keys may carry a count after a colon; an unparseable count such as x is treated as zero.
        UsageTokens tokens = UsageTokens.parse("@v1,t:1,u:x");
        assertFalse(tokens.consume("t"));
        assertTrue("count used up", tokens.consume("t"));
        assertTrue("bad count means zero", tokens.consume("u"));
        // After marking, t serializes as a bare key and consumes again, while u keeps its zero
        // count.
        tokens.mark("t");
        assertFalse(tokens.consume("t"));
        assertEquals("@v1,t,u:0", tokens.serialize());
    }

    @Test
    public void intRangesParseJoinContainAndShift() {
        // The malformed x-2 and the reversed 7-3 leave no trace in the joined result, which lists
        // only 1-5 and 8-9.
        ArrayList<IntRange> ranges = IntRange.parseRanges("1-5,x-2,8-9,7-3,4");
        assertEquals("1-5,8-9", IntRange.joinRanges(ranges).toString());
        assertTrue(IntRange.containsRange(ranges, 2, 5));
        // The span 4 to 8 crosses the gap from 6 to 7, so it is not contained even though both
        // ends lie inside ranges.
        assertFalse("adjacent ranges do not join", IntRange.containsRange(ranges, 4, 8));
        // Shifting by 10 moves both ranges; the next line shows that the original list is left
        // unchanged.
        assertEquals("11-15,18-19", IntRange.joinRanges(IntRange.shiftRanges(ranges, 10)).toString());
        assertEquals("1-5,8-9", IntRange.joinRanges(ranges).toString());
    }

    @Test
    public void durationsFormatInEachStyle() {
        // 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, one of each unit from a day down
        // to a millisecond.
        long d = 90061001L;
        assertEquals("1d 1h 1min 1s 1ms", DurationFormatter.formatDuration(Locale.US, d));
        assertEquals("1d01:01:01", DurationFormatter.formatShortDuration(Locale.US, d));
        // This style folds days into hours, so one day and one hour print as 25.
        assertEquals("25:01:01.001", DurationFormatter.formatDurationIn(Locale.US, d, DurationFormat.HHMMSSXXX));
        // 61550 ms is 1 min 1.55 s; the style keeps one decimal of seconds and shows 1.5.
        assertEquals("01m01.5s", DurationFormatter.formatDurationIn(Locale.US, 61550, DurationFormat.MMmSS_Ss));
        // 3725000 ms is 62 min 5 s; this style does not wrap minutes into hours.
        assertEquals("62:05", DurationFormatter.formatDurationIn(Locale.US, 3725000, DurationFormat.MM_SS));
        // Twice d is just over two days and prints as 2 days ago; one second prints as now.
        assertEquals("2 days ago", DurationFormatter.formatDurationIn(Locale.US, 2 * d, DurationFormat.PRETTY_PRINT));
        assertEquals("now", DurationFormatter.formatDurationIn(Locale.US, 1000, DurationFormat.PRETTY_PRINT));
        assertTrue(DurationFormatter.isOlderThanDays(System.currentTimeMillis() - 3 * 86400000L, 2));
        assertFalse(DurationFormatter.isOlderThanDays(System.currentTimeMillis(), 1));
    }

    @Test
    public void textHelpers() {
        assertEquals("Hello WORLD", TextUtils.toTitleCase("hello wORLD"));
        // 1536 bytes is 1.5 KB but prints as 1 KB, and 5 bytes over 3 MB prints as 3 MB, so sizes
        // print in whole units.
        assertEquals("1 KB", TextUtils.formatBytes(1536));
        assertEquals("3 MB", TextUtils.formatBytes(3L * 1024 * 1024 + 5));
        assertEquals(34902897112120604L, TextUtils.hash("a"));
        assertTrue(TextUtils.equalsNullSafe(null, null));
        assertFalse(TextUtils.equalsNullSafe("a", null));
    }

    @Test
    public void setsAndMapsRoundTripThroughStrings() {
        Set<String> set = StringUtils.stringToSet("com.a,com.b");
        set.add("com.c");
        // The set returned by stringToSet accepts additions, and a set written out and read back
        // compares equal.
        assertEquals(set, StringUtils.stringToSet(StringUtils.setToString(set)));
        // An empty string gives null, not an empty set.
        assertNull(StringUtils.stringToSet(""));
        assertEquals("file2", StringUtils.parseMap("screen1:file1,screen2:file2").get("screen2"));
    }

    @Test
    public void checksummedFileVerifiesItsPayload() throws Exception {
        byte[] payload = "payload bytes".getBytes("UTF-8");
        // computeHash yields 32 characters, the hex form of an MD5 digest.
        String md5 = FileUtils.computeHash(new ByteArrayInputStream(payload));
        assertEquals(32, md5.length());
        File file = File.createTempFile("pack", ".czip");
        // The file holds the hex digest followed directly by the payload; upper-case hex still
        // verifies, so the digest comparison ignores case.
        Files.write(file.toPath(), (md5.toUpperCase(Locale.US) + "payload bytes").getBytes("UTF-8"));
        ChecksumFile checksumFile = new ChecksumFile(file.getPath());
        checksumFile.verify();
        try (InputStream in = checksumFile.openPayload()) {
            // A 4-byte buffer makes readString read the 13-byte payload in several chunks.
            assertEquals("payload bytes", FileUtils.readString(in, new byte[4]));
        }

        // Changing one payload byte while keeping the digest must make verify throw
        // ChecksumMismatchException.
        Files.write(file.toPath(), (md5 + "payload bytez").getBytes("UTF-8"));
        try {
            new ChecksumFile(file.getPath()).verify();
            fail();
        } catch (ChecksumMismatchException expected) {
        }
    }

    @Test
    public void pathsJoinWithOneSeparatorAndZipsUnpack() throws Exception {
        assertEquals("https://host/ads/c.json", FileUtils.joinPath("https://host/ads/", "c.json"));
        // Separators at the joins collapse to one, whether they come from the end of one part or
        // the start of the next.
        assertEquals("/a/b/c", FileUtils.joinPath("/a", "/b", "c"));
        // getFileName drops the query string.
        assertEquals("c.json", FileUtils.getFileName("https://host/ads/c.json?x=1"));
        assertEquals("", FileUtils.getExtension("/a/b"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pack/item.txt"));
            zip.write("item".getBytes("UTF-8"));
        }
        File dir = Files.createTempDirectory("unzip").toFile();
        FileUtils.unzip(new ByteArrayInputStream(bytes.toByteArray()), dir.getPath());
        // Entries keep their directories when unpacked.
        assertEquals("item", FileUtils.readFile(FileUtils.joinPath(dir.getPath(), "pack", "item.txt")));
    }

    @Test
    public void affineTransformMapsOneTriangleOntoAnother() {
        Triangle src = new Triangle(new Point2(0, 0), new Point2(1, 0), new Point2(0, 1));
        // The target is the unit triangle scaled by 2 and moved by (2, 3).
        Triangle dst = new Triangle(new Point2(2, 3), new Point2(4, 3), new Point2(2, 5));
        AffineTransform t = new AffineTransform();
        t.mapTriangle(src, dst);
        Point2 p = new Point2(1, 1);
        t.transform(p);
        // (1, 1) maps to (2 + 2*1, 3 + 2*1), which is (4, 5).
        assertEquals(new Point2(4, 5), p);
        assertTrue(dst.contains(2.5f, 3.5f));
        // (4, 5) lies beyond the edge from (4, 3) to (2, 5), where x + y = 7, so it is outside.
        assertFalse(dst.contains(4f, 5f));

        // Three collinear points give no unique map, so the transform falls back to the identity.
        t.mapTriangle(new Triangle(new Point2(0, 0), new Point2(1, 1), new Point2(2, 2)), dst);
        p.set(7, 8);
        t.transform(p);
        assertEquals("a degenerate source gives the identity", new Point2(7, 8), p);
    }

    @Test
    public void grayscaleFiltersChain() {
        PixelSource source = new PixelSource() {
            public int getWidth() { return 4; }
            public int getHeight() { return 2; }
            // Column 0 holds one colour with all three channels set; every other column is pure
            // red at x * 30, so columns 1 to 3 are 30, 60 and 90.
            public int getPixel(int x, int y) { return x == 0 ? 0xffc87832 : 0xff000000 | (x * 30) << 16; }
        };
        ByteImage red = new ByteImage(source, ChannelCombiner.FIRST_EXCESS);
        assertEquals(80, red.getPixel(0, 0));
        ByteImage avg = new ByteImage(source);
        // The default combiner averages the three channels.
        assertEquals((0xc8 + 0x78 + 0x32) / 3, avg.getPixel(0, 1));

        // Cropping keeps columns 1 to 3, whose averages are 10, 20 and 30, and the row filter
        // reduces each row to its mean, one column wide.
        ByteImage rows = new FilterChain().add(new CropFilter(1, 0, 4, 2)).add(new RowAverageFilter()).apply(avg);
        assertEquals(1, rows.getWidth());
        assertEquals((10 + 20 + 30) / 3, rows.getPixel(0, 1));

        ByteImage blurred = new BoxBlurFilter().apply(red);
        // The expected corner is written as the mean of four samples, two of 80 and two of 30; the
        // blur keeps the 4 by 2 size.
        assertEquals((80 + 80 + 30 + 30) / 4, blurred.getPixel(0, 0));
        assertArrayEquals(new int[] {4, 2}, new int[] {blurred.getWidth(), blurred.getHeight()});
    }
}
