// Stand-in for Mixin's CallbackInfo: handed to an injected method.
package org.spongepowered.asm.mixin.injection.callback;

/**
 * Unlike Mixin's CallbackInfo, this stub has no cancel method.
 */
public class CallbackInfo {
}
