/*
 * Holds fixed settings for a face-processing run: context, drawing overlay, liveness flag, base
 * bitmap and result callback. The nested Builder gathers them, and the private constructor copies
 * them into final fields. Settings that are never set stay null, and liveCheck stays false.
 */
package com.AI.FaceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;

import com.AI.FaceVerify.graphic.GraphicOverlay;

public class FaceProcessBuilder {

    public final Context context;
    public final GraphicOverlay graphicOverlay;
    public final boolean liveCheck;
    /**
     * Fixed at 0.8 for every instance; the builder has no setter for it, and the constructor does
     * not copy it.
     */
    public final float threshold = 0.8f;

    public final Bitmap baseBitmap;
    public final ProcessCallBack processCallBack;

    public Context getContext() {
        return context;
    }

    public GraphicOverlay getGraphicOverlay() {
        return graphicOverlay;
    }


    public ProcessCallBack getProcessCallBack() {
        return processCallBack;
    }

    public boolean isLiveCheck() {
        return liveCheck;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    public static class Builder {
        private Context context;
        private GraphicOverlay graphicOverlay;
        private boolean liveCheck = false;
        private final float threshold = 0.8f;
        private Bitmap baseBitmap;
        private ProcessCallBack processCallBack;

        /**
         * Only the context is required up front; the other settings are optional chained setters.
         */
        public Builder(Context context) {
            this.context = context;
        }


        public Builder setGraphicOverlay(GraphicOverlay graphicOverlay) {
            this.graphicOverlay = graphicOverlay;
            return this;
        }


        public Builder setProcessCallBack(ProcessCallBack processCallBack) {
            this.processCallBack = processCallBack;
            return this;
        }

        public Builder setLiveCheck(boolean livecheck) {
            this.liveCheck = livecheck;
            return this;
        }

        public Builder setBaseBitmap(Bitmap baseBitmap) {
            this.baseBitmap = baseBitmap;
            return this;
        }


        /**
         * Each call builds a new, independent settings object from the builder's current values.
         */
        public FaceProcessBuilder create() {
            return new FaceProcessBuilder(this);
        }
    }

    private FaceProcessBuilder(Builder builder) {
        this.context = builder.context;
        this.graphicOverlay = builder.graphicOverlay;
        this.liveCheck = builder.liveCheck;
        this.baseBitmap = builder.baseBitmap;
        this.processCallBack = builder.processCallBack;
    }

}
