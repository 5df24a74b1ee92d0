/*
 * Embeds an OpenGL ES 3 surface in Compose that redraws continuously through the given renderer
 * and passes touches to the input engine; its lifecycle follows composition.
 */
package com.renrolor.game.ui.components

import android.opengl.GLSurfaceView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.renrolor.game.domain.engine.IInputEngine
import com.renrolor.game.engine.renderer.RenrolorRenderer

@Composable
fun GameCanvas(
    renderer: RenrolorRenderer,
    inputEngine: IInputEngine,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Kept across recompositions; new renderer or input arguments do not rebuild it.
    val glSurfaceView = remember {
        GLSurfaceView(context).apply {
            // GLSurfaceView requires the client version before setRenderer.
            setEGLContextClientVersion(3)
            setRenderer(renderer)
            renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
            
            // The returned Boolean tells the view whether the touch was consumed.
            setOnTouchListener { _, event ->
                inputEngine.handleTouchEvent(event)
            }
        }
    }

    // Resume the GL view while in composition, pause it when leaving
    DisposableEffect(glSurfaceView) {
        glSurfaceView.onResume()
        onDispose {
            glSurfaceView.onPause()
        }
    }

    AndroidView({ glSurfaceView }, modifier = modifier)
}
