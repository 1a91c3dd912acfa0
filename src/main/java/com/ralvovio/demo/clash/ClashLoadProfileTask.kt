/*
 * Copies the written profile into the core's imported-profile store under Clash.PROFILE_UUID, has
 * ClashBridge import it and then signals completion. The steps run in a fixed order: clear the old
 * copy, make sure the record exists, rebuild the profile directory, copy config.yaml, mark the
 * profile active and import. An exception at any step propagates to loadProfile, which reports it
 * as an error.
 */
package com.ralvovio.demo.clash

import android.net.Uri
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.Profile
import com.ralvovio.demo.AppContext
import com.ralvovio.demo.ClashBridge
import java.io.File
import kotlin.io.deleteRecursively
import kotlin.io.readText
import kotlin.io.writeText
import kotlinx.coroutines.CoroutineScope
import rx.Subscriber

internal class ClashLoadProfileTask(
    private val clash: Clash,
    private val emitter: Subscriber<in Unit?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        clash.clearProfile()

        val profile = File(clash.clashConfigPath)
        val imported = Imported(
            Clash.PROFILE_UUID,
            "Pluto",
            Profile.Type.File,
            Uri.fromFile(profile).toString(),
            0,
            System.currentTimeMillis()
        )

        val importedDao = ImportedDao()

        // The record is inserted only once; later loads reuse it, so its name and time stay those
        // of the first insert.
        if (importedDao.exists(Clash.PROFILE_UUID).not()) {
            importedDao.insert(imported)
        }

        val importedDir = AppContext.instance().filesDir.resolve("imported")

        importedDir.mkdir()

        val profileDir = importedDir.resolve(Clash.PROFILE_UUID.toString()).apply {
            deleteRecursively()

            mkdir()
        }

        val configurationFile = profileDir.resolve("config.yaml").apply {
            createNewFile()

            writeText(profile.readText())
        }

        if (clash.serverStore.activeProfile != Clash.PROFILE_UUID) {
            clash.serverStore.activeProfile = Clash.PROFILE_UUID
        }

        // await suspends until the core has imported the directory; only after that is completion
        // emitted.
        ClashBridge.importConfig(profileDir).await()

        emitter.onNext(null)
        emitter.onCompleted()
    }
}
