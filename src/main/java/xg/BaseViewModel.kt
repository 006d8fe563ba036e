package xg

/** The same view-model base under the package some view models import. */
abstract class BaseViewModel : base.BaseViewModel()
