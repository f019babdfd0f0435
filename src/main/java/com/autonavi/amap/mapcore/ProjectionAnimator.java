/*
 * Animates a map projection's zoom, center, bearing and tilt toward targets over one shared
 * duration. Callers set the duration, then call the start methods; each start method raises a flag
 * and prepares an animator with its end value. On the first applyProjection call, updateProjection
 * reads the current values as start points and records the start time. Each later call turns the
 * elapsed time into a 0 to 1 ratio and writes the interpolated values back. Zoom can run in two
 * phases with a pause between them.
 */
package com.autonavi.amap.mapcore;

import android.os.SystemClock;

import com.amap.api.col.FloatAnimator;
import com.amap.api.col.PointAnimator;

public class ProjectionAnimator extends AnimatorBase {
    /**
     * The zoom range 3 to 20 is checked by isValidZoom; startTilt checks 0 to 60 with literals.
     */
    public static final int MAX_ZOOM = 20;
    public static final int MAX_TILT = 60;
    public static final int MIN_ZOOM = 3;
    public static final int MIN_TILT = 0;
    boolean zooming;
    /**
     * When true, zoom runs phase one to a middle level, holds for zoomDelay, then runs phase two
     * to the final level.
     */
    boolean twoStepZoom;
    /**
     * Pause in milliseconds between the two zoom phases, taken out of the total duration.
     */
    int zoomDelay;
    /**
     * Both phase durations are computed in updateProjection, not when the zoom is started.
     */
    int firstPhaseDuration;
    int secondPhaseDuration;
    FloatAnimator zoomPhaseOne;
    FloatAnimator zoomPhaseTwo;
    public boolean translating;
    PointAnimator translator;
    boolean rotating;
    FloatAnimator rotator;
    boolean tilting;
    FloatAnimator tiltAnimator;
    /**
     * Set once updateProjection has captured the start values; applyProjection calls it only while
     * this is false.
     */
    boolean started;

    /**
     * reset zeroes duration, so the duration is assigned afterwards.
     */
    public ProjectionAnimator(int duration) {
        this.zoomPhaseOne = null;
        this.zoomPhaseTwo = null;
        this.translator = null;
        this.rotator = null;
        this.tiltAnimator = null;
        this.reset();
        this.duration = duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Zeroes duration too, so setDuration must follow any reset. The zoom and tilt animators are
     * kept and reset for reuse.
     */
    public void reset() {
        this.finished = false;
        this.started = false;
        this.zooming = false;
        this.translating = false;
        this.translator = null;
        this.rotating = false;
        this.rotator = null;
        this.twoStepZoom = false;
        this.duration = 0;
        if(this.rotator != null) {
            this.rotator.reset();
        }

        if(this.translator != null) {
            this.translator.reset();
        }

        if(this.zoomPhaseOne != null) {
            this.zoomPhaseOne.reset();
        }

        if(this.zoomPhaseTwo != null) {
            this.zoomPhaseTwo.reset();
        }

        if(this.tiltAnimator != null) {
            this.tiltAnimator.reset();
        }

    }

    @Override
    public boolean isRunning() {
        // Reflects only the effect flags, not the finished flag.
        return this.tilting || this.rotating || this.translating || this.zooming;
    }

    public void startRotation(float targetBearing, int duration) {
        // Java keeps the sign of %, so 450 becomes 90 and -30 stays -30.
        float to = targetBearing % 360.0F;
        this.rotating = true;
        if(this.rotator == null) {
            this.rotator = new FloatAnimator();
        }

        this.rotator.reset();
        this.rotator.configure(duration, 1.0F);
        this.rotator.setEnd(to);
    }

    public void startTranslation(int screenX, int screenY, int duration) {
        // Zero or negative coordinates leave translation unstarted and its flag unchanged.
        if(screenX > 0 && screenY > 0) {
            this.translating = true;
            if(this.translator == null) {
                this.translator = new PointAnimator();
            }

            this.translator.reset();
            this.translator.configure(duration, 1.0F);
            this.translator.setTarget(screenX, screenY);
        }
    }

    public void startZoom(float targetZoom, int duration) {
        this.zooming = true;
        this.zoomDelay = 0;
        this.twoStepZoom = false;
        // An out-of-range zoom cancels zooming.
        if(isValidZoom(targetZoom)) {
            this.setupZoomPhaseOne(targetZoom, duration);
        } else {
            this.zooming = false;
        }

    }

    public void startZoomSequence(float middleZoom, float finalZoom, int delay) {
        this.zooming = true;
        this.zoomDelay = 0;
        this.twoStepZoom = false;
        // The delay is kept only if it is below the current duration, so set the duration first.
        if(delay > 0 && delay < this.duration) {
            this.zoomDelay = delay;
        }

        // If both levels are valid, zoom runs in two phases; if only one is valid, zoom goes
        // straight to it. The phase animators get 0 as their duration because timing comes from
        // the phase durations.
        if(isValidZoom(middleZoom) && isValidZoom(finalZoom)) {
            this.twoStepZoom = true;
            this.setupZoomPhaseOne(middleZoom, 0);
            this.setupZoomPhaseTwo(middleZoom, finalZoom, 0);
        } else if(isValidZoom(middleZoom)) {
            this.twoStepZoom = false;
            this.setupZoomPhaseOne(middleZoom, 0);
        } else if(isValidZoom(finalZoom)) {
            this.twoStepZoom = false;
            this.setupZoomPhaseOne(finalZoom, 0);
        } else {
            this.zooming = false;
        }

    }

    public void startTilt(float targetTilt, int duration) {
        this.tilting = false;
        if(targetTilt <= 60.0F && targetTilt >= 0.0F) {
            this.tilting = true;
            if(this.tiltAnimator == null) {
                this.tiltAnimator = new FloatAnimator();
            }

            this.tiltAnimator.reset();
            this.tiltAnimator.configure(duration, 1.0F);
            this.tiltAnimator.setEnd(targetTilt);
        }
    }

    public static boolean isValidZoom(float zoom) {
        return zoom >= 3.0F && zoom <= 20.0F;
    }

    private void setupZoomPhaseOne(float zoom, int duration) {
        if(this.zoomPhaseOne == null) {
            this.zoomPhaseOne = new FloatAnimator();
        }

        this.zoomPhaseOne.reset();
        this.zoomPhaseOne.configure(duration, 1.0F);
        this.zoomPhaseOne.setEnd(zoom);
    }

    private void setupZoomPhaseTwo(float firstZoom, float secondZoom, int duration) {
        if(this.zoomPhaseTwo == null) {
            this.zoomPhaseTwo = new FloatAnimator();
        }

        this.zoomPhaseTwo.reset();
        this.zoomPhaseTwo.configure(duration, 1.0F);
        this.zoomPhaseTwo.setEnd(secondZoom);
        // Phase two's start is fixed at the middle level, whereas phase one's start is taken from
        // the current zoom.
        this.zoomPhaseTwo.setStart(firstZoom);
    }

    public void updateProjection(Object projection) {
        boolean effectsDone = true;
        this.finished = true;
        this.started = false;
        MapProjection proj = (MapProjection)projection;
        if(proj != null) {
            if(this.zooming) {
                // Zooming with no phase-one animator returns with finished already true, so
                // applyProjection writes nothing.
                if(this.zoomPhaseOne == null) {
                    this.started = true;
                    return;
                }

                float pt = proj.getZoom();
                this.zoomPhaseOne.setStart(pt);
                if(this.twoStepZoom) {
                    // For example, current 10, middle 10 and final 15 give a phase-one delta of 0,
                    // so the zoom collapses to one phase from 10 to 15.
                    float phaseOneDelta = this.zoomPhaseOne.getEnd() - pt;
                    float phaseTwoDelta = this.zoomPhaseTwo.getStart() - this.zoomPhaseTwo.getEnd();
                    if(Math.abs(phaseOneDelta) < 1.0E-6D || Math.abs(phaseTwoDelta) < 1.0E-6D) {
                        // one phase has nothing to do, so zoom straight to the second phase's target
                        this.twoStepZoom = false;
                        this.zoomPhaseOne.setEnd(this.zoomPhaseTwo.getEnd());
                        this.zoomPhaseOne.start();
                        this.zoomPhaseTwo = null;
                    } else {
                        this.zoomPhaseOne.start();
                        this.zoomPhaseTwo.start();
                    }
                }

                float remaining = this.zoomPhaseOne.getStart() - this.zoomPhaseOne.getEnd();
                // A single-phase zoom whose start equals its end is dropped.
                if(!this.twoStepZoom && Math.abs(remaining) < 1.0E-6D) {
                    this.zooming = false;
                }

                // >> binds looser than -, so duration 1000 with delay 200 gives (1000 - 200) >> 1
                // = 400 ms per phase.
                if(this.zooming) {
                    if(this.twoStepZoom) {
                        // both phases share the time left after the delay
                        this.secondPhaseDuration = this.firstPhaseDuration = this.duration - this.zoomDelay >> 1;
                    } else {
                        this.firstPhaseDuration = this.duration;
                    }
                }
            }

            if(this.translating && this.translator != null) {
                ScreenPoint currentProjection = new ScreenPoint();
                proj.getCenter(currentProjection);
                float ex = (float)currentProjection.x;
                float ey = (float)currentProjection.y;
                this.translator.setStart(ex, ey);
                // The flag follows what start() returns.
                this.translating = this.translator.start();
            }

            if(this.rotating && this.rotator != null) {
                float pa = proj.getBearing();
                float targetBearing = this.rotator.getEnd();
                // For example, current 350 and target 0 becomes a target of 360, a 10-degree turn.
                if(pa > 180.0F && targetBearing == 0.0F) {
                    targetBearing = 360.0F;
                }

                // turn the shorter way round
                int targetDegrees = (int)targetBearing;
                int currentDegrees = (int)pa;
                // For example, current 10 and target 350 differ by 340, so the target becomes -10
                // and the map turns 20 degrees back.
                if(targetDegrees - currentDegrees > 180) {
                    targetBearing -= 360.0F;
                } else if(targetDegrees - currentDegrees < -180) {
                    targetBearing += 360.0F;
                }

                this.rotator.setStart(pa);
                this.rotator.setEnd(targetBearing);
                this.rotating = this.rotator.start();
            }

            if(this.tilting && this.tiltAnimator != null) {
                float pto = proj.getTilt();
                this.tiltAnimator.setStart(pto);
                this.tilting = this.tiltAnimator.start();
            }

            // finished stays true only when no effect is left to run.
            if(this.translating || this.zooming || this.rotating || this.tilting) {
                effectsDone = false;
            }

            this.finished = effectsDone;
            this.started = true;
            this.startTime = SystemClock.uptimeMillis();
        }

    }

    @Override
    public void applyProjection(Object updatedProjection) {
        MapProjection outProjection = (MapProjection)updatedProjection;
        if(outProjection != null) {
            // The first frame captures start values and the start time.
            if(!this.started) {
                this.updateProjection(updatedProjection);
            }

            if(!this.finished) {
                this.elapsed = SystemClock.uptimeMillis() - this.startTime;
                float ratio;
                // A zero duration jumps to the end values in one frame.
                if(this.duration == 0.0F) {
                    ratio = 1.0F;
                    this.finished = true;
                } else {
                    // For example, elapsed 250 with duration 1000 gives 0.25. Past the end, the
                    // ratio is clamped to 1 and the animation finishes; a negative ratio stops it
                    // without writing anything.
                    ratio = (float)this.elapsed / this.duration;
                    if(ratio > 1.0F) {
                        ratio = 1.0F;
                        this.finished = true;
                    } else if(ratio < 0.0F) {
                        this.finished = true;
                        return;
                    }
                }

                    if(this.zooming) {
                        outProjection.getZoom();
                        float newPt;
                        if(this.twoStepZoom) {
                            // With phases of 400 and a delay of 200, elapsed 500 holds the middle
                            // level, and elapsed 800 gives phase two (800 - 400 - 200) / 400 =
                            // 0.5.
                            if(this.elapsed <= this.firstPhaseDuration) {
                                float phaseRatio = (float)this.elapsed / (float)this.firstPhaseDuration;
                                this.zoomPhaseOne.update(phaseRatio);
                                newPt = this.zoomPhaseOne.getValue();
                            } else if(this.elapsed <= this.firstPhaseDuration + this.zoomDelay) {
                                newPt = this.zoomPhaseOne.getEnd();
                            } else {
                                float phaseRatio = (float)(this.elapsed - this.firstPhaseDuration - this.zoomDelay) / (float)this.secondPhaseDuration;
                                this.zoomPhaseTwo.update(phaseRatio);
                                newPt = this.zoomPhaseTwo.getValue();
                            }

                            // The last frame snaps to the final zoom.
                            if(this.finished) {
                                newPt = this.zoomPhaseTwo.getEnd();
                            }
                        } else {
                            this.zoomPhaseOne.update(ratio);
                            newPt = this.zoomPhaseOne.getValue();
                        }

                        outProjection.setZoom(newPt);
                    }

                    if(this.translator != null && this.translating) {
                        this.translator.update(ratio);
                        int startX = (int)this.translator.getStartX();
                        int startY = (int)this.translator.getStartY();
                        int endX = (int)this.translator.getEndX();
                        int endY = (int)this.translator.getEndY();
                        float fraction = this.translator.getFraction();
                        // The center is moved to the start point first, so the end screen point is
                        // converted in the same frame as the start. The projected center is then
                        // interpolated by the translator's fraction.
                        outProjection.setCenter(startX, startY);
                        ProjectedPoint startPoint = new ProjectedPoint();
                        outProjection.getProjectedCenter(startPoint);
                        float x = startPoint.x;
                        float y = startPoint.y;
                        ProjectedPoint endPoint = new ProjectedPoint();
                        outProjection.toProjectedPoint(endX, endY, endPoint);
                        x += (endPoint.x - x) * fraction;
                        y += (endPoint.y - y) * fraction;
                        outProjection.setProjectedCenter(x, y);
                    }

                    if(this.rotator != null && this.rotating) {
                        this.rotator.update(ratio);
                        // Bearing and tilt are truncated to whole degrees.
                        int bearing = (int)this.rotator.getValue();
                        outProjection.setBearing((float)bearing);
                    }

                    if(this.tiltAnimator != null && this.tilting) {
                        this.tiltAnimator.update(ratio);
                        int tilt = (int)this.tiltAnimator.getValue();
                        outProjection.setTilt(tilt);
                    }
            }
        }

    }

    public boolean isSameStateAs(ProjectionAnimator pa) {
        // Compares only the four effect flags, not the targets or the progress.
        boolean isSame = this.tilting == pa.tilting && this.rotating == pa.rotating && this.zooming == pa.zooming && this.translating == pa.translating;
        return isSame;
    }
}
