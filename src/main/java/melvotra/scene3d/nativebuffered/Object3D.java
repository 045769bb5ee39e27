package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;

//------------------------------------------------------------------------------------------------
/**
 * Base of the proxies of native scene objects.
 */
public abstract class Object3D extends ANativeObject
{
}
