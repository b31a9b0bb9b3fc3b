/*
 * Renders the product step of a sale offer form as one lazy-list item by reading form state held
 * in caller-owned MutableState objects and passing it, along with change handlers, into
 * ProductStep. Reading each state's value during composition makes the item recompose when that
 * state changes. Edits flow back through remembered lambdas that write the same states. Document
 * and product photo buttons only call launch on the passed launchers. Photo removal edits the
 * shared SnapshotStateList directly.
 */
package com.dalnovo.android.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalnovo.android.utils.ParsedVehicleDocument

/**
 * Lazy list item that shows the product step of the sale offer form.
 */
internal class CreateSaleOfferItem(
    private val documentGallery: ManagedActivityResultLauncher<String, Uri?>,
    private val documentCamera: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val documentPdf: ManagedActivityResultLauncher<String, Uri?>,
    private val photos: SnapshotStateList<OfferPhoto>,
    private val productGallery: ManagedActivityResultLauncher<String, List<@JvmSuppressWildcards Uri>>,
    private val productCamera: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val assetTypeDelegate: MutableState<String>,
    private val titleDelegate: MutableState<String>,
    private val descriptionDelegate: MutableState<String>,
    private val specificationsDelegate: MutableState<String>,
    private val mileageDelegate: MutableState<String>,
    private val plateDelegate: MutableState<String>,
    private val renavamDelegate: MutableState<String>,
    private val chassiDelegate: MutableState<String>,
    private val modelYearDelegate: MutableState<String>,
    private val colorDelegate: MutableState<String>,
    private val vehicleDocumentDelegate: MutableState<ParsedVehicleDocument?>, private val isReadingVehicleDocumentDelegate: MutableState<Boolean>,
    private val showVehicleOfficialGuideDelegate: MutableState<Boolean>
) {
    /**
     * All values are read here in composition, while the handlers write through the delegates
     * instead of capturing values, so remembering the handlers once does not leave them holding an
     * old value.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val assetType = assetTypeDelegate.value
        val title = titleDelegate.value
        val onTitleChange = remember {
            { value: String ->
                titleDelegate.value = value
                // Ending with Unit fixes the lambda's inferred type as (String) -> Unit.
                Unit
            }
        }
        val description = descriptionDelegate.value
        val onDescriptionChange = remember {
            { value: String ->
                // Description is limited to 1000 characters
                descriptionDelegate.value = value.take(1000)
                Unit
            }
        }
        val specifications = specificationsDelegate.value
        val onSpecificationsChange = remember {
            { value: String ->
                specificationsDelegate.value = value
                Unit
            }
        }
        val mileage = mileageDelegate.value
        val onMileageChange = remember {
            { value: String ->
                // Mileage keeps digits only
                mileageDelegate.value = value.filter(Char::isDigit)
                Unit
            }
        }
        // These five fields get no change handler here, so this item passes them to ProductStep
        // for display only.
        val plate = plateDelegate.value
        val renavam = renavamDelegate.value
        val chassi = chassiDelegate.value
        val modelYear = modelYearDelegate.value
        val color = colorDelegate.value
        val vehicleDocument = vehicleDocumentDelegate.value
        val isReadingVehicleDocument = isReadingVehicleDocumentDelegate.value
        // Keying remember on the launcher creates a new lambda whenever a different launcher
        // instance is passed in. The string is the launcher's input.
        val onDocumentGallery = remember(documentGallery) { { documentGallery.launch("image/*") } }
        // The input type is Void?, so null is the only value passed.
        val onDocumentCamera = remember(documentCamera) { { documentCamera.launch(null) } }
        val onDocumentPdf = remember(documentPdf) { { documentPdf.launch("application/pdf") } }
        // This only sets the flag to true; nothing in this item resets it.
        val onShowVehicleOfficialGuide = remember { { showVehicleOfficialGuideDelegate.value = true } }
        // The SnapshotStateList itself is passed as a read-only List, so reads inside ProductStep
        // still see additions and removals.
        val productPhotos: List<OfferPhoto> = photos
        val onProductGallery = remember(productGallery) { { productGallery.launch("image/*") } }
        val onProductCamera = remember(productCamera) { { productCamera.launch(null) } }
        // remove drops the first equal photo and does nothing when none matches; its Boolean is
        // dropped by the lambda.
        val onRemoveProductPhoto = remember<(OfferPhoto) -> Unit> { { photos.remove(it) } }
        // Arguments are positional and many adjacent ones are Strings, so a swapped order would
        // still compile; keep the order matching ProductStep's parameters.
        ProductStep(
            assetType,
            title,
            onTitleChange,
            description,
            onDescriptionChange,
            specifications,
            onSpecificationsChange,
            mileage,
            onMileageChange,
            plate,
            renavam,
            chassi,
            modelYear,
            color,
            vehicleDocument,
            isReadingVehicleDocument,
            onDocumentGallery,
            onDocumentCamera,
            onDocumentPdf,
            onShowVehicleOfficialGuide,
            productPhotos,
            onProductGallery,
            onProductCamera,
            onRemoveProductPhoto
        )
    }
}
