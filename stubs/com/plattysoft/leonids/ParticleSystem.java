/*
 * A small working replacement for the Leonids particle library, which no registry here serves,
 * with only the members that MainActivity calls. oneShot puts up to maxParticles views of the
 * drawable at the emitter's centre, over the activity's content view; each flies off in a random
 * direction at a speed (pixels per millisecond) and turns at a rate (degrees per second) drawn
 * from the given ranges, and is removed when its time to live is over.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private final Random random = new Random();
    private float speedMin, speedMax;
    private float rotationSpeedMin, rotationSpeedMax;
    private int initialRotationMin, initialRotationMax;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        rotationSpeedMin = minRotationSpeed;
        rotationSpeedMax = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        initialRotationMin = minAngle;
        initialRotationMax = maxAngle;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float centreX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float centreY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            final ImageView particle = new ImageView(activity);
            particle.setImageResource(drawableResId);
            parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            float x = centreX - particle.getDrawable().getIntrinsicWidth() / 2f;
            float y = centreY - particle.getDrawable().getIntrinsicHeight() / 2f;
            double direction = random.nextDouble() * 2 * Math.PI;
            float distance = between(speedMin, speedMax) * timeToLive;
            float rotation = between(initialRotationMin, initialRotationMax);
            particle.setTranslationX(x);
            particle.setTranslationY(y);
            particle.setRotation(rotation);
            particle.animate()
                    .translationX(x + (float) Math.cos(direction) * distance)
                    .translationY(y + (float) Math.sin(direction) * distance)
                    .rotation(rotation + between(rotationSpeedMin, rotationSpeedMax) * timeToLive / 1000f)
                    .setDuration(timeToLive)
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeView(particle);
                        }
                    });
        }
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
