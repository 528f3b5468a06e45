/*
 * Finds every ViewBinding class in four packages on the test class path, inflates each through its
 * static inflate method into a themed FrameLayout, and checks that every non-nullable bound field
 * is set. A binding with no inflate method must be the type of a field of an inflated binding, or
 * be ButtonProgressBinding. A second test loads each resource holder class by name and checks that
 * every int field resolves to a resource of the expected type.
 */
package jp.bralevio.android.core.binding

import android.app.Application
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import jp.bralevio.android.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Modifier

/**
 * Every view binding inflates its own layout under the app theme (each bound view present, of its
 * type), and every resource holder field names a resource of its type.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // resources only: no app start
class BindingInflateTest {

    /**
     * Wrapped in the app theme so that layouts using theme attributes inflate as they do in the
     * app.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MyAppTheme)

    private fun classesIn(pkg: String): List<Class<*>> {
        // A package can map to several directories on the class path, so their files are merged;
        // only classes stored as plain files are found this way, not classes inside a jar.
        val dirs = javaClass.classLoader!!.getResources(pkg.replace('.', '/')).toList().map { File(it.toURI()) }
        // Names with '$' are nested or synthetic classes and are skipped; distinct drops a name
        // found in more than one directory.
        return dirs.flatMap { it.listFiles()!!.map(File::getName) }.filter { it.endsWith(".class") && '$' !in it }
            .distinct().map { Class.forName("$pkg.${it.removeSuffix(".class")}") }
    }

    private val bindings by lazy {
        listOf("jp.bralevio.android.core.binding", "com.elvinix.partychat.databinding", "app.verify.ui.databinding",
            "app.shared.core.databinding").flatMap(::classesIn).filter { ViewBinding::class.java.isAssignableFrom(it) }
    }

    @Test
    fun everyBindingInflatesItsLayout() {
        val inflater = LayoutInflater.from(context)
        val failures = mutableListOf<String>()
        val inflated = mutableListOf<Class<*>>()
        for (cls in bindings) {
            // The three-argument form takes an attachToParent flag; bindings of merge-rooted
            // layouts have only the two-argument form, which always attaches.
            val three = cls.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.size == 3 }
            val two = cls.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.size == 2 }
            if (three == null && two == null) continue
            try {
                val parent = FrameLayout(context)
                // attachToParent is false, and each binding gets a fresh parent, so no two roots
                // share one.
                val binding = (if (three != null) three.invoke(null, inflater, parent, false) else two!!.invoke(null, inflater, parent)) as ViewBinding
                assertNotNull(binding.root)
                cls.fields.filter { !Modifier.isStatic(it.modifiers) }.forEach { field ->
                    val nullable = field.annotations.any { it.annotationClass.simpleName == "Nullable" }
                    if (!nullable) assertNotNull("${cls.simpleName}.${field.name}", field.get(binding))
                }
                inflated += cls
            } catch (e: Throwable) {
                // The innermost cause is recorded, because reflection wraps an inflate error in
                // InvocationTargetException.
                val cause = generateSequence(e) { it.cause }.last()
                failures += "${cls.simpleName}: $cause"
            }
        }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
        // a binding without inflate() is bound as an include of one that has it, or (the common
        // dialog's) on its layout as CommonDialog does
        val dialog = inflater.inflate(R.layout.dialog_common, FrameLayout(context), false)
        ButtonProgressBinding.bind(dialog.findViewById(R.id.layoutBg))
        // Field types of the inflated bindings cover the bindings of included layouts.
        val included = inflated.flatMap { c -> c.fields.map { it.type } }.toSet() + ButtonProgressBinding::class.java
        val bindOnly = bindings.filter { it !in inflated }
        assertEquals(emptyList<Class<*>>(), bindOnly.filter { it !in included })
        // The lower bound fails the test if the class scan finds too few bindings, which would
        // otherwise pass with nothing checked.
        assertTrue("inflated ${inflated.size} of ${bindings.size}", inflated.size > 90)
    }

    @Test
    fun everyHolderFieldNamesAResourceOfItsType() {
        val types = mapOf(
            "LayoutRes" to "layout", "RLayout" to "layout", "StringRes" to "string", "RStr" to "string",
            "ColorRes" to "color", "DrawableRes" to "drawable", "DimenRes" to "dimen", "RawRes" to "raw",
            "ViewIds" to "id", "IdRes" to "id", "ViewIdRes" to "id", "RId" to "id", "ResourceIds" to "id"
        )
        val resources = context.resources
        val wrong = mutableListOf<String>()
        for ((holder, type) in types) {
            Class.forName("jp.bralevio.android.core.$holder").fields.forEach { field ->
                val value = field.getInt(null)
                // getResourceTypeName throws for an id that is not a resource; runCatching turns
                // that into null, which is then reported as a mismatch.
                val actual = runCatching { resources.getResourceTypeName(value) }.getOrNull()
                // ResourceIds.labelIcon is the one drawable among the view ids
                if (actual != type && !(holder == "ResourceIds" && actual == "drawable")) wrong += "$holder.${field.name}: $actual"
            }
        }
        assertTrue(wrong.joinToString("\n"), wrong.isEmpty())
        // ResourceIdBlockU is not in the map; its resIdSingle is checked on its own to be a
        // plurals resource.
        assertEquals("plurals", resources.getResourceTypeName(jp.bralevio.android.core.ResourceIdBlockU.resIdSingle))
    }
}
