package cn.tellevel.qysdk.widgets.niftynotification;

import cn.tellevel.qysdk.widgets.niftynotification.effects.BaseEffect;
import cn.tellevel.qysdk.widgets.niftynotification.effects.Flip;
import cn.tellevel.qysdk.widgets.niftynotification.effects.Jelly;
import cn.tellevel.qysdk.widgets.niftynotification.effects.Scale;
import cn.tellevel.qysdk.widgets.niftynotification.effects.SlideIn;

import java.util.function.Supplier;

/**
 * The animations a notification can come and go with.
 */
public enum Effects {
    flip(Flip::new),
    jelly(Jelly::new),
    scale(Scale::new),
    slideIn(SlideIn::new);

    /**
     * A factory, not an instance, so each notification gets its own effect and two notifications
     * showing at once never share an animator set.
     */
    private final Supplier<BaseEffect> mFactory;

    Effects(Supplier<BaseEffect> factory) {
        mFactory = factory;
    }

    /**
     * A new effect each time, since an effect keeps the animator set it last ran.
     */
    public BaseEffect getAnimator() {
        return mFactory.get();
    }
}
