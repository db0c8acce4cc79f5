/*
 * Builds circle and path shape views straight from JSON through CCCoursewareInfo and reads their
 * mPaint. Each check runs for both kinds, so they must read colour, join and cap the same way.
 * paintOf fills in canvas width, size and radius, so only the style keys differ between cases.
 */
package com.bokecc.courseware.view.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Paint;

import com.bokecc.sskt.base.bean.CCCoursewareInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a shape's data sets its brush: fill or outline, and the outline's join and cap. */
@RunWith(RobolectricTestRunner.class)
public class ShapePaintTest {

    /**
     * The shape views take a listener; these tests ignore its callbacks.
     */
    private static final ShapeListener NO_LISTENER = new ShapeListener() {
        @Override
        public void onShapeClick(CCCoursewareInfo shape) {
        }

        @Override
        public void onShapeMoved(CCCoursewareInfo shape) {
        }
    };

    private static Paint paintOf(boolean circle, String json) throws Exception {
        // The JSON uses single quotes and bare keys, which org.json's parser accepts.
        CCCoursewareInfo info = new CCCoursewareInfo(new JSONObject(json).put("canvasW", 600).put("width", 50)
                .put("height", 50).put("radius", 25));
        BaseShapeView view = circle
                ? new CircleShapeView(RuntimeEnvironment.getApplication(), info, 600, 300, NO_LISTENER)
                : new PathShapeView(RuntimeEnvironment.getApplication(), info, 600, 300, NO_LISTENER);
        // mPaint can be read directly because the test shares the shapes' package.
        return view.mPaint;
    }

    @Test
    public void outlineTakesTheSvgJoinAndCapNames() throws Exception {
        for (boolean circle : new boolean[] { true, false }) {
            Paint bevel = paintOf(circle, "{stroke:'#112233',strokeLineJoin:'bevel',strokeLineCap:'square'}");
            assertEquals(Paint.Join.BEVEL, bevel.getStrokeJoin());
            assertEquals(Paint.Cap.SQUARE, bevel.getStrokeCap());
            Paint miter = paintOf(circle, "{stroke:'#112233',strokeLineJoin:'miter',strokeLineCap:'butt'}");
            assertEquals(Paint.Join.MITER, miter.getStrokeJoin());
            assertEquals(Paint.Cap.BUTT, miter.getStrokeCap());
            // An unknown join name falls back to ROUND, and a missing cap also gives ROUND.
            Paint other = paintOf(circle, "{stroke:'#112233',strokeLineJoin:'x'}");
            assertEquals(Paint.Join.ROUND, other.getStrokeJoin());
            assertEquals(Paint.Cap.ROUND, other.getStrokeCap());
        }
    }

    @Test
    public void onlyAnEightDigitColourWithZeroAlphaIsDrawnAsAnOutline() throws Exception {
        for (boolean circle : new boolean[] { true, false }) {
            // A six-digit fill draws a filled shape in exactly that colour.
            Paint teal = paintOf(circle, "{fill:'#00BCD4'}");
            assertEquals(Paint.Style.FILL, teal.getStyle());
            assertEquals(Color.parseColor("#00BCD4"), teal.getColor());
            // An eight-digit fill with zero alpha switches to an outline painted in the stroke
            // colour.
            Paint clear = paintOf(circle, "{fill:'#00FFFFFF',stroke:'#112233'}");
            assertEquals(Paint.Style.STROKE, clear.getStyle());
            assertEquals(Color.parseColor("#112233"), clear.getColor());
            // A fill written as rgb() is drawn as an outline as well.
            assertEquals(Paint.Style.STROKE, paintOf(circle, "{fill:'rgb(1,2,3)'}").getStyle());
        }
    }
}
