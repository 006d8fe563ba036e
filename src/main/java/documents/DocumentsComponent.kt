package documents

import android.content.Context
import di.component

class DocumentsComponent {
    val lazyDocumentsRepository = lazy { DocumentsRepository() }
}

fun documentsComponent(context: Context): DocumentsComponent = component(context, DocumentsComponent::class.java) { DocumentsComponent() }

/** Handed to the login flow; its calls come with the screens that use it. */
class DocumentsRepository
