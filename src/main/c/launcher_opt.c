/* launcher_opt: the natives of com.mitara.smengine.SceneNode and Camera. */
#include <jni.h>
